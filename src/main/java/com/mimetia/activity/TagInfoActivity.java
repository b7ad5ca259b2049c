/*
 * Tag detail page: loads the tag's info on a background thread, shows its hottest and newest
 * wallpapers in two tabbed WallpaperFragments, and lets the user follow or unfollow the tag.
 * Follow and unfollow each run on a new thread through a runnable given this activity, guarded by
 * followRequesting and unfollowRequesting; followed decides which one a tap starts. Collapsing the
 * app bar swaps in a compact title over an opaque toolbar. A local "用户信息刷新" broadcast only marks
 * userInfoChanged, and the next onResume reloads the tag info.
 */
package com.mimetia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.mimetia.R;
import com.gardelia.tools.ActivityStateHelper;

import app.task.TagInfoLoadRunnable;
import app.task.TagFollowRunnable;
import app.task.TagUnfollowRunnable;

import app.adapter.TabPagerAdapter;

import app.feed.WallpaperFragment;

public class TagInfoActivity extends AppCompatActivity {

    public AppBarLayout appBarLayout;
    public AppCompatTextView titleText;
    public AppCompatTextView subtitleText;
    public AppCompatTextView collapsedTitle;
    public Toolbar toolbar;
    public AppCompatImageButton backButton;
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Decides whether a tap on followButton unfollows or follows; this class only reads it.
     */
    public boolean followed = false;

    //碎片
    public WallpaperFragment hotFragment;
    public WallpaperFragment latestFragment;
    public boolean followRequesting = false;
    public AppCompatTextView followButton;
    /**
     * Remembers the title state so the offset listener only touches the views when the state
     * flips.
     */
    public boolean titleCollapsed = false;
    public boolean unfollowRequesting = false;

    /**
     * Set by userInfoReceiver and consumed by onResume.
     */
    public boolean userInfoChanged = false;
    public BroadcastReceiver userInfoReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate, so a new instance starts with no request marked in flight
        // and the title expanded.
        followRequesting = false;
        titleCollapsed = false;
        unfollowRequesting = false;
        userInfoChanged = false;
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(0xfffafafa);
        setContentView(R.layout.activity_tag_info);//加载布局
        appBarLayout = findViewById(R.id.appbar_layout);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        collapsedTitle = findViewById(R.id.collapsed_title);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.tag_info_back);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        followButton = findViewById(R.id.follow_button);
        collapsedTitle.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //关注
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No saved token means the user is not logged in, so the tap opens
                // LoginOrSignActivity instead of starting a request.
                if (getSharedPreferences("用户", Context.MODE_PRIVATE).getString("token", "").equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(TagInfoActivity.this, LoginOrSignActivity.class);
                    startActivity(intent);
                } else {
                    if (followed) {
                        //取消关注
                        if (unfollowRequesting == false) {
                            unfollowRequesting = true;
                            new Thread(new TagUnfollowRunnable(TagInfoActivity.this)).start();
                        }
                    } else {
                        //关注
                        if (followRequesting == false) {
                            followRequesting = true;
                            new Thread(new TagFollowRunnable(TagInfoActivity.this)).start();
                        }

                    }
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // The compact title appears once the bar has scrolled more than totalScrollRange /
                // 1.2, about 83% of its range. With a range of 600 the threshold is 500, so an
                // offset of -501 collapses the title and -500 does not.
                if (-verticalOffset > (totalScrollRange / 1.2)) {
                    //切换成 显示标题
                    if (titleCollapsed == false) {
                        titleCollapsed = true;
                        collapsedTitle.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(0xfffafafa);
                    }
                } else {
                    //切换成 隐藏标题
                    if (titleCollapsed == true) {
                        titleCollapsed = false;
                        collapsedTitle.setVisibility(View.INVISIBLE);
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
        // Tag info loads on its own thread while the tabs are being set up.
        new Thread(new TagInfoLoadRunnable(this)).start();
        //碎片
        hotFragment = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + 0);
        // A fragment restored under the pager's switcher tag for position 0 is reused; a new one
        // is built only when none exists, so a recreate does not leave two copies.
        if (hotFragment == null) {
            hotFragment = new WallpaperFragment();
            Bundle bundle = new Bundle();
            bundle.putString("类型", "标签:获取最热壁纸");
            bundle.putString("上传类型", "标签id");
            // Both fragments get the tag id from the 标签id extra as their upload content; their
            // arguments differ only in the feed type.
            bundle.putString("上传内容", getIntent().getStringExtra("标签id"));
            hotFragment.setArguments(bundle);
        }
        latestFragment = (WallpaperFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + 1);
        if (latestFragment == null) {
            latestFragment = new WallpaperFragment();
            Bundle bundle = new Bundle();
            bundle.putString("类型", "标签:获取最新壁纸");
            bundle.putString("上传类型", "标签id");
            bundle.putString("上传内容", getIntent().getStringExtra("标签id"));
            latestFragment.setArguments(bundle);
        }
        // Pages are added in order, so 最热 is position 0 and 最新 is position 1, matching the tags
        // looked up above.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(hotFragment, "最热");
        adapter.addFragment(latestFragment, "最新");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userInfoChanged = true;
            }
        };
        // UserInfoActivity sends this action on logout; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver,new IntentFilter("用户信息刷新"));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(TagInfoActivity.this).unregisterReceiver(userInfoReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        //报告
        ActivityStateHelper.reportExposures(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads at most once per resume, however many broadcasts arrived while the activity was
        // paused.
        if(userInfoChanged){
            userInfoChanged = false;
            new Thread(new TagInfoLoadRunnable(this)).start();
        }
    }

}
