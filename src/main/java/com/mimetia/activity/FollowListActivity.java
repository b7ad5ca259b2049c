/*
 * Shows two tabs in a ViewPager: a FollowListFragment titled "作者" and a FollowedTagsFragment
 * titled "频道". A tab strip is bound to the pager, and the back button finishes the activity. The
 * nested PageAdapter keeps fragments and titles in two parallel lists that are read by position.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.mimetia.R;

import java.util.ArrayList;

import app.feed.FollowListFragment;
import app.feed.FollowedTagsFragment;

public class FollowListActivity extends AppCompatActivity {
    public AppCompatImageButton back_button;
    public ViewPager view_pager;
    public XTabLayout tab_layout;
    public PageAdapter pager_adapter;
    public FollowListFragment author_fragment;
    public FollowedTagsFragment channel_fragment;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_follow_list);
        back_button = findViewById(R.id.back_button);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        //pager
        author_fragment = new FollowListFragment();
        channel_fragment = new FollowedTagsFragment();
        // Fragments and titles are added in pairs, so index i of each list belongs to the same
        // page; any new page must keep that pairing.
        pager_adapter = new PageAdapter(getSupportFragmentManager());
        pager_adapter.fragments.add(author_fragment);
        pager_adapter.titles.add("作者");
        pager_adapter.fragments.add(channel_fragment);
        pager_adapter.titles.add("频道");
        view_pager.setAdapter(pager_adapter);
        // Called after setAdapter so the tab strip picks up the pager's page titles.
        tab_layout.setupWithViewPager(view_pager);
        //按钮
        back_button.setOnClickListener(v -> {
            this.finish();
        });
    }

    /**
     * The raw lists hold Fragment and CharSequence values, which getItem and getPageTitle cast on
     * read.
     */
    public static final class PageAdapter extends FragmentPagerAdapter {
        public final ArrayList fragments = new ArrayList();
        public final ArrayList titles = new ArrayList();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public final int getCount() {
            // The page count comes from fragments only, so each fragment needs a title at the same
            // index, or getPageTitle throws IndexOutOfBoundsException.
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }
}
