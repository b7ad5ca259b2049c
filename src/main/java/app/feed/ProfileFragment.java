/*
 * Builds the profile tab: a collapsing header with the avatar, name and id, a four-column menu
 * grid, and a pager holding a local-wallpaper page and the favorites page. updateUser rebuilds the
 * header and menu from the stored user preferences. It runs once the view exists and again
 * whenever a local broadcast arrives with the action registered in onViewCreated. That receiver
 * lives from onViewCreated until onDestroyView. A tap on the header opens the login screen when no
 * token is stored and the user info screen otherwise.
 */
package app.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.mimetia.R;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.LoginOrSignActivity;
import com.mimetia.activity.SearchInputActivity;
import com.mimetia.activity.UserInfoActivity;

import app.adapter.MenuListAdapter;
import app.adapter.TabPagerAdapter;

import java.util.ArrayList;

public class ProfileFragment extends Fragment {

    public View rootView;

    public AppCompatImageView avatar;
    public TextView loginHint;
    public TextView nameText;
    public TextView idText;
    public RelativeLayout userInfoArea;
    public AppCompatTextView titleText;
    public AppBarLayout appBar;
    public RecyclerView menuList;
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public Toolbar toolbar;
    public AppCompatImageButton searchButton;

    public RefreshReceiver refreshReceiver;
    public MenuListAdapter menuAdapter;
    /**
     * True while the toolbar shows its collapsed look; the offset listener changes the views only
     * when the offset crosses the threshold.
     */
    public boolean toolbarTinted;

    public LocalWallpaperFragment downloadFragment;
    public FavoritesFragment favoriteFragment;
    public ArrayList menuItems;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reset with each new view, which starts expanded with a transparent toolbar.
        toolbarTinted = false;
        rootView = inflater.inflate(R.layout.view_profile, container, false);
        avatar = rootView.findViewById(R.id.profile_avatar);
        loginHint = rootView.findViewById(R.id.profile_login_hint);
        nameText = rootView.findViewById(R.id.profile_name);
        idText = rootView.findViewById(R.id.profile_id);
        userInfoArea = rootView.findViewById(R.id.profile_user_info);
        titleText = rootView.findViewById(R.id.profile_title);
        appBar = rootView.findViewById(R.id.profile_app_bar);
        menuList = rootView.findViewById(R.id.profile_menu_list);
        tabLayout = rootView.findViewById(R.id.profile_tab_layout);
        viewPager = rootView.findViewById(R.id.profile_view_pager);
        toolbar = rootView.findViewById(R.id.profile_toolbar);
        searchButton = rootView.findViewById(R.id.profile_search);

        AppCompatImageButton menuButton = rootView.findViewById(R.id.profile_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer opens only when the host is IndexActivity; in any other activity the
                // button does nothing.
                if (getActivity() instanceof IndexActivity)
                    ((IndexActivity)getActivity()).mainDrawerLayout.open();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchInputActivity.class);
                getActivity().startActivity(intent);
            }
        });

        titleText.setVisibility(View.INVISIBLE);
        // Show the title and tint the toolbar once the header is almost collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The threshold is about 91% of the scroll range. With a range of 550 px the
                // toolbar tints once the offset passes 500 px (550 / 1.1) and clears again below
                // it.
                if (-verticalOffset > appBarLayout.getTotalScrollRange() / 1.1) {
                    if (!toolbarTinted) {
                        toolbarTinted = true;
                        titleText.setVisibility(View.VISIBLE);
                        // Opaque near-white ARGB colour.
                        toolbar.setBackgroundColor(0xfffafafa);
                    }
                } else {
                    if (toolbarTinted) {
                        toolbarTinted = false;
                        titleText.setVisibility(View.INVISIBLE);
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
        userInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or empty token counts as logged out.
                if (getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE).getString("token","").equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginOrSignActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        menuList.setLayoutManager(layoutManager);
        menuItems = new ArrayList();
        // The list starts empty; updateUser fills it from onViewCreated.
        menuAdapter = new MenuListAdapter(getActivity(), menuItems);
        menuList.setAdapter(menuAdapter);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so each view has at most one live
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateUser();

        // Reuse the pages the pager restored, found by its default fragment tags
        downloadFragment = (LocalWallpaperFragment)getChildFragmentManager().findFragmentByTag("android:switcher:"+viewPager.getId()+":0");
        // A new page is made only when none was restored, so a restored instance is the one placed
        // in the pager.
        if (downloadFragment == null)
            downloadFragment = new LocalWallpaperFragment();
        favoriteFragment = (FavoritesFragment)getChildFragmentManager().findFragmentByTag("android:switcher:"+viewPager.getId()+":1");
        if (favoriteFragment == null)
            favoriteFragment = new FavoritesFragment();
        // The order of addFragment gives positions 0 and 1, which must match the tag suffixes
        // looked up above.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(downloadFragment, "下载");
        adapter.addFragment(favoriteFragment, "收藏");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        refreshReceiver = new RefreshReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("用户信息刷新"));
    }

    /**
     * An inner class so that it can call updateUser on the enclosing fragment.
     */
    private final class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUser();
        }
    }

    public final void updateUser() {
        // Without an attached activity nothing is rebuilt, and only the adapter notification at
        // the end runs.
        if (getActivity() != null) {
            // The list is rebuilt from scratch each time, so repeated broadcasts never duplicate
            // entries.
            menuItems.clear();
            menuItems.add("关注");
            menuItems.add("浏览记录");
            menuItems.add("使用帮助");
            menuItems.add("设置");
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE);
            if (sharedPreferences.getString("token", "").equals("")) {
                Glide.with(this).load(R.drawable.noface).dontAnimate()
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                titleText.setText("");
                loginHint.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                idText.setVisibility(View.GONE);
            } else {
                // A missing face, or one equal to the default file name, uses the bundled
                // placeholder; any other value is appended to the face server path.
                if (sharedPreferences.getString("face", "noface.webp").equals("noface.webp")) {
                    Glide.with(this).load(R.drawable.noface).dontAnimate()
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                } else {
                    Glide.with(this).load("http://user-face.example/face/"+sharedPreferences.getString("face", "noface.webp")).dontAnimate()
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                }
                loginHint.setVisibility(View.GONE);
                titleText.setText(sharedPreferences.getString("name", ""));
                nameText.setText(sharedPreferences.getString("name", ""));
                idText.setText("id:"+sharedPreferences.getString("id", ""));
                nameText.setVisibility(View.VISIBLE);
                idText.setVisibility(View.VISIBLE);
                // The extras depend on the stored creator id and type. A user with a creator id
                // and type 2 gets six entries: the four fixed ones plus both extras.
                if (!getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE).getString("creator_id", "").equals("")) {
                    menuItems.add("创作中心");
                }
                if (getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE).getInt("type", 0) > 0) {
                    menuItems.add("管理");
                }
            }
        }
        // Called on every path, including when no activity was attached.
        menuAdapter.notifyDataSetChanged();
    }
}
