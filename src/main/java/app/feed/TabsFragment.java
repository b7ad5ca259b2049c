/*
 * Hosts a three-page ViewPager with tabs for the follow feed, a discover page and a ranking page,
 * plus a search button and a menu button. Child pages already held by the child fragment manager
 * are reused, and missing ones are built fresh. All three go into one TabPagerAdapter in tab
 * order. onCreateView binds the views, and onViewCreated, which needs those fields set, wires the
 * pager.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.mimetia.R;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.SearchInputActivity;

import app.adapter.TabPagerAdapter;

public class TabsFragment extends Fragment  {




    public View rootView;
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public AppCompatImageButton searchButton;
    public AppCompatImageButton menuButton;


    public FollowFragment followFragment;
    public MainTabFragment discoverFragment;
    public RankingFragment rankFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        tabLayout = rootView.findViewById(R.id.tablayout);
        viewPager = rootView.findViewById(R.id.viewpager);
        searchButton = rootView.findViewById(R.id.search_btn);
        menuButton = rootView.findViewById(R.id.menu_btn);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchInputActivity.class);
                getActivity().startActivity(intent);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only IndexActivity has the drawer; under any other host the button does nothing.
                if (getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).mainDrawerLayout.open();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuses a page already registered under the tag built from this pager's id and position
        // 0, so the adapter gets that instance when one exists.
        followFragment = (FollowFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (followFragment == null) {
            followFragment = new FollowFragment();
        }

        discoverFragment = (MainTabFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (discoverFragment == null) {
            discoverFragment = new MainTabFragment();
        }

        rankFragment = (RankingFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        if (rankFragment == null) {
            rankFragment = new RankingFragment();
        }


        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());



        // The order of addFragment fixes positions 0, 1 and 2, which the tag lookups above rely
        // on.
        tabPagerAdapter.addFragment(followFragment, "关注");
        tabPagerAdapter.addFragment(discoverFragment, "发现");
        tabPagerAdapter.addFragment(rankFragment, "排行");


        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Opens on the discover tab at position 1; the tab exists because setupWithViewPager has
        // just built tabs from the three pages.
        tabLayout.getTabAt(1).select();//设置默认Index
    }

}
