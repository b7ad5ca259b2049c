/*
 * Runs a keyword search across three pages of one ViewPager: wallpapers, authors and channels. The
 * starting keyword comes from the "搜索内容" extra and reaches each fragment through its arguments.
 * Later searches, from the keyboard action or the search button, save the keyword to history and
 * then set it on all three fragments directly. The wallpaper page loads at once only when visible,
 * while the other two decide through loadIfReady. On recreate, the fragment fields are pointed at
 * the restored instances before the pager is built.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.mimetia.R;
import com.gardelia.tools.ActivityStateHelper;

import java.util.ArrayList;

import app.feed.SearchFragment;
import app.feed.TagSearchFragment;
import app.feed.UserSearchFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends AppCompatActivity {

    public SearchFragment wallpaperFragment;

    public TagSearchFragment channelFragment;
    public UserSearchFragment authorFragment;

    public AppCompatButton searchButton;
    public AppCompatImageButton backButton;
    public EditText searchInput;
    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public SearchPagerAdapter pagerAdapter;

    /**
     * Holds pages and titles in two parallel lists filled by onCreate in the same order, so
     * position i gives fragments.get(i) and titles.get(i); getCount follows the fragment list.
     */
    public static final class SearchPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Moves keyword to the front of the stored history, a JSON string array under "search_log" in
     * the "search_log" preferences where the text "null" means none. If the stored text won't
     * parse, the method returns without writing, so the keyword isn't recorded.
     */
    public final void saveSearchHistory(String keyword) {
        ArrayList<String> history = new ArrayList<>();
        String log = getSharedPreferences("search_log", MODE_PRIVATE).getString("search_log", "null");
        JSONArray jsonArray;
        if (log.equals("null")) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(log);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // An element that can't be read as a string is skipped and the rest are kept.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                history.add(jsonArray.getString(i));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        // Example: keyword "b" with history [a, b, c] gives [b, a, c]. The count grows only for
        // kept entries and the loop stops once it passes 10, so at most eleven older entries
        // follow the keyword, twelve in all.
        ArrayList<String> result = new ArrayList<>();
        int count = 0;
        result.add(keyword);
        for (int i = 0; i < history.size(); i++) {
            if (!history.get(i).equals(keyword)) {
                count++;
                result.add(history.get(i));
            }
            if (count > 10) {
                break;
            }
        }
        JSONArray json = new JSONArray();
        for (String entry : result) {
            json.put(entry);
        }
        getSharedPreferences("search_log", MODE_PRIVATE).edit().putString("search_log", json.toString()).apply();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.layout_search);
        this.searchInput = findViewById(R.id.layout_search_searchInput);
        this.backButton = findViewById(R.id.layout_search_back);
        this.tabLayout = findViewById(R.id.layout_search_tabLayout);
        this.viewPager = findViewById(R.id.layout_search_viewpager);
        this.searchButton = findViewById(R.id.layout_search_searchButton);
        // Keywords are cut at 10 characters, which also bounds each history entry typed here.
        this.searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        this.searchInput.setText(getIntent().getStringExtra("搜索内容"));
        this.searchInput.setSelection(this.searchInput.getText().length());
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty input does nothing, but the search action is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (SearchActivity.this.searchInput.getText().toString().length() > 0) {
                        SearchActivity.this.saveSearchHistory(SearchActivity.this.searchInput.getText().toString());
                        // The keyword and needsLoad are set first; if the wallpaper page is
                        // visible it loads now and the flag is cleared, otherwise the flag stays
                        // set.
                        SearchActivity.this.wallpaperFragment.searchKeyword = SearchActivity.this.searchInput.getText().toString();
                        SearchActivity.this.wallpaperFragment.needsLoad = true;
                        if (wallpaperFragment.userVisible) {
                            wallpaperFragment.loadData(true);
                            wallpaperFragment.needsLoad = false;
                        }
                        // The channel and author pages get the same keyword and pending flag, and
                        // their own loadIfReady decides whether they load now.
                        SearchActivity.this.channelFragment.keyword = SearchActivity.this.searchInput.getText().toString();
                        SearchActivity.this.channelFragment.loadPending = true;
                        SearchActivity.this.channelFragment.loadIfReady();
                        SearchActivity.this.authorFragment.keyword = SearchActivity.this.searchInput.getText().toString();
                        SearchActivity.this.authorFragment.loadPending = true;
                        SearchActivity.this.authorFragment.loadIfReady();
                    }
                    return true;
                }
                return false;
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                SearchActivity.this.finish();
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Same steps as the keyboard search action, so the two handlers must be changed
                // together.
                if (SearchActivity.this.searchInput.getText().toString().length() > 0) {
                    SearchActivity.this.saveSearchHistory(SearchActivity.this.searchInput.getText().toString());
                    SearchActivity.this.wallpaperFragment.searchKeyword = SearchActivity.this.searchInput.getText().toString();
                    SearchActivity.this.wallpaperFragment.needsLoad = true;
                    if (wallpaperFragment.userVisible) {
                        wallpaperFragment.loadData(true);
                        wallpaperFragment.needsLoad = false;
                    }
                    SearchActivity.this.channelFragment.keyword = SearchActivity.this.searchInput.getText().toString();
                    SearchActivity.this.channelFragment.loadPending = true;
                    SearchActivity.this.channelFragment.loadIfReady();
                    SearchActivity.this.authorFragment.keyword = SearchActivity.this.searchInput.getText().toString();
                    SearchActivity.this.authorFragment.loadPending = true;
                    SearchActivity.this.authorFragment.loadIfReady();
                }
            }
        });
        // One bundle is given to all three fragments, so each starts with the same keyword from
        // the intent.
        Bundle bundle = new Bundle();
        bundle.putString("搜索内容", getIntent().getStringExtra("搜索内容"));
        this.wallpaperFragment = new SearchFragment();
        wallpaperFragment.setArguments(bundle);
        channelFragment = new TagSearchFragment();
        channelFragment.setArguments(bundle);
        authorFragment = new UserSearchFragment();
        authorFragment.setArguments(bundle);
        // On recreate the pager shows the restored fragments, so searches must reach those.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof SearchFragment) wallpaperFragment = (SearchFragment) restored;
            if (restored instanceof TagSearchFragment) channelFragment = (TagSearchFragment) restored;
            if (restored instanceof UserSearchFragment) authorFragment = (UserSearchFragment) restored;
        }
        // The add order fixes page positions and tab order: 壁纸, then 作者, then 频道, which differs
        // from the order the fields were built.
        this.pagerAdapter = new SearchPagerAdapter(
                getSupportFragmentManager());
        this.pagerAdapter.fragments.add(this.wallpaperFragment);
        this.pagerAdapter.titles.add("壁纸");
        this.pagerAdapter.fragments.add(this.authorFragment);
        this.pagerAdapter.titles.add("作者");
        this.pagerAdapter.fragments.add(this.channelFragment);
        this.pagerAdapter.titles.add("频道");
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs doesn't tear the fragments down.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityStateHelper.reportExposures(this);
    }
}
