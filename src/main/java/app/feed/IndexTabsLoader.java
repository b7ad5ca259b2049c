/*
 * Builds the main screen's tab pages from the index list: one network request, then all view work
 * posted to the UI thread. A reply with status 200 is parsed into id, name and weight entries,
 * sorted by weight and saved. Each entry then gets a WallpaperListFragment, which receives the
 * entry id as its argument, and a clickable label in the fragment's overlay group. If the request
 * fails, the status is not 200 or parsing throws, the same pages and labels are built from the
 * index JSON stored in shared preferences. The loader writes to the owning fragment's viewPager,
 * tabLayout, overlayGroup and panel, so those views must exist before it runs.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.adapter.TabPagerAdapter;
import app.model.FindIndexCache;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the owning fragment. Each run issues a fresh request and appends another set of
 * labels to the overlay group.
 */
public final class IndexTabsLoader implements Runnable {
    public final MainTabFragment fragment;

    public IndexTabsLoader(MainTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The request blocks while it retries, so this runs on whatever thread invokes run(), and
        // the UI is touched only inside the posted runnable.
        final String response = ApiClient.requestWithRetry(ApiClient.buildBaseRequest(fragment.getActivity(), "首页:获取首页索引").toString());
        Activity activity = fragment.getActivity();
        // If the activity was closed during the request, nothing is posted and no pages are built.
        if (activity == null || activity.isDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The string "httpErr" marks a failed request and skips straight to the cached
                // index below.
                if (!response.equals("httpErr")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any other status code falls through to the cache fallback, just as a
                        // failed request does.
                        if (jsonObject.getInt("状态码") == 200) {
                            TabPagerAdapter adapter = new TabPagerAdapter(fragment.getChildFragmentManager());
                            JSONArray dataArray = jsonObject.getJSONArray("数据");
                            ArrayList<FindIndexCache> list = new ArrayList<>();
                            // The getString and getInt calls throw on a missing field. That
                            // happens before any label is added, so the fallback then starts
                            // without a half-built set of tabs.
                            for (int i = 0; i < dataArray.length(); i++) {
                                FindIndexCache item = new FindIndexCache();
                                item.id = dataArray.getJSONObject(i).getString("id");
                                item.name = dataArray.getJSONObject(i).getString("name");
                                item.weight = dataArray.getJSONObject(i).getInt("weight");
                                list.add(item);
                            }
                            Collections.sort(list, new Comparator<FindIndexCache>() {
                                @Override
                                public int compare(FindIndexCache o1, FindIndexCache o2) {
                                    // Sorts by descending weight. For weights 5 and 9, compare(5,
                                    // 9) returns 4, so the entry with weight 9 comes first and
                                    // becomes page 0.
                                    return o2.weight - o1.weight;
                                }
                            });
                            // The sorted list is saved before the pages are built, so the stored
                            // order matches the tab order shown here.
                            FindIndexCache.saveIndex(fragment.getActivity(), list);
                            int findIndex = 0;
                            for (final FindIndexCache item : list) {
                                // findIndex keeps changing, so the click listener captures this
                                // per-iteration copy. The third label, for example, always jumps
                                // to page 2.
                                final int pagePosition = findIndex;
                                Bundle arguments = new Bundle();
                                arguments.putString("索引id", item.id);
                                WallpaperListFragment wallpaperListFragment = new WallpaperListFragment();
                                wallpaperListFragment.setArguments(arguments);
                                // Page order in the adapter and label order in the overlay group
                                // follow the same loop, so label position and page position stay
                                // aligned.
                                adapter.addFragment(wallpaperListFragment, item.name);
                                TextView textView = new TextView(fragment.getActivity());
                                textView.setText(item.name);
                                textView.setTextColor(0xff767676);
                                textView.setPadding(60, 22, 60, 22);
                                textView.setGravity(Gravity.CENTER);
                                textView.setBackgroundResource(R.drawable.search_tab);
                                textView.setTextSize(14);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The label switches the pager first, then plays the
                                        // slide-out animation on the panel and hides it.
                                        fragment.viewPager.setCurrentItem(pagePosition);
                                        Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.wpview_overlay_down_out);
                                        fragment.panel.startAnimation(anim);
                                        fragment.panel.setVisibility(View.GONE);
                                    }
                                });
                                fragment.overlayGroup.addView(textView);
                                findIndex++;
                            }
                            // The adapter is attached only after every page is added. The tab
                            // layout is bound afterwards so it picks up the page titles passed to
                            // addFragment.
                            fragment.viewPager.setAdapter(adapter);
                            fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                            // Returning here is what keeps a successful reply from also running
                            // the cache fallback below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 请求失败 尝试取出缓存索引
                TabPagerAdapter adapter = new TabPagerAdapter(fragment.getChildFragmentManager());
                // An empty default means nothing has been stored yet, and the check below then
                // skips parsing.
                String cacheIndex = fragment.getActivity().getSharedPreferences("find_index_cache", Context.MODE_PRIVATE).getString("find_index_cache", "");
                ArrayList<FindIndexCache> list = new ArrayList<>();
                if (!cacheIndex.equals("")) {
                    try {
                        // Unlike the live reply, cached entries are not sorted again, so the tabs
                        // follow the stored order.
                        JSONArray indexArray = new JSONArray(cacheIndex);
                        for (int i = 0; i < indexArray.length(); i++) {
                            FindIndexCache item = new FindIndexCache();
                            item.id = indexArray.getJSONObject(i).getString("id");
                            item.name = indexArray.getJSONObject(i).getString("name");
                            item.weight = indexArray.getJSONObject(i).getInt("weight");
                            list.add(item);
                        }
                    } catch (JSONException e) {
                        // A malformed entry stops parsing at that point, but the entries read
                        // before it stay in the list and are still turned into tabs.
                        e.printStackTrace();
                    }
                }
                // With no cached entries the pager gets no adapter, so the screen stays without
                // tabs until the loader runs again.
                if (list.size() > 0) {
                    int findIndex = 0;
                    for (final FindIndexCache item : list) {
                        final int pagePosition = findIndex;
                        Bundle arguments = new Bundle();
                        arguments.putString("索引id", item.id);
                        WallpaperListFragment wallpaperListFragment = new WallpaperListFragment();
                        wallpaperListFragment.setArguments(arguments);
                        adapter.addFragment(wallpaperListFragment, item.name);
                        TextView textView = new TextView(fragment.getActivity());
                        textView.setText(item.name);
                        textView.setTextColor(0xff767676);
                        textView.setPadding(60, 22, 60, 22);
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundResource(R.drawable.search_tab);
                        textView.setTextSize(14);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.viewPager.setCurrentItem(pagePosition);
                                Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.wpview_overlay_down_out);
                                fragment.panel.startAnimation(anim);
                                fragment.panel.setVisibility(View.GONE);
                            }
                        });
                        fragment.overlayGroup.addView(textView);
                        findIndex++;
                    }
                    fragment.viewPager.setAdapter(adapter);
                    fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                }
            }
        });
    }
}
