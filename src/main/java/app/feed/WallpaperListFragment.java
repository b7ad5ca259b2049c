/*
 * Shows one index's wallpapers as a two-column staggered grid, with pull-to-refresh and paging
 * when the list is scrolled to its end. At view creation, the list is restored from the activity's
 * dataMap entry for this fragment's indexId. If that entry is missing or empty, a first load waits
 * until the page is visible. loadWallpapers sends the index id, the returnTag from the previous
 * reply and a snapshot of the shared exposure ids. It then applies the reply on the UI thread only
 * when no newer load has started. Each successful reply writes the whole list back to dataMap
 * through cacheWallpapers.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.WallpaperListAdapter;
import app.model.WallpaperItem;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.mimetia.activity.IndexActivity;
import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ApiClient;
import com.gardelia.tools.ExposureTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListFragment extends Fragment {
    public View rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout emptyView;
    /**
     * Set by setUserVisibleHint and consumed by loadWhenReady, which needs both this and
     * pendingLoad before the first load runs.
     */
    public boolean visibleToUser;
    /**
     * Set when no restored list was found. It is cleared once loadWhenReady starts that load, so
     * the deferred load happens only once.
     */
    public boolean pendingLoad;
    /**
     * The list is shared with the adapter: it is mutated in place and followed by
     * notifyDataSetChanged, and never replaced after onViewCreated.
     */
    public ArrayList<WallpaperItem> wallpapers;
    public WallpaperListAdapter adapter;
    /**
     * Set when a request starts and cleared by any reply but 201. While it is set, scroll-triggered
     * paging is blocked.
     */
    public boolean loading = false;
    /**
     * Loads started so far; a reply is applied only if its load is still the last one.
     */
    public int loadCount;
    /**
     * Read from the 索引id argument only when still empty. The same value is sent with every request
     * and keys the cached list in dataMap.
     */
    public String indexId = "";
    /**
     * Cleared on each refresh and replaced from every 200 reply, so a load-more request sends
     * whatever tag the last page returned.
     */
    public String returnTag = "";

    /**
     * Inflates the layout and looks up the views that the rest of the class uses. loading is reset
     * here so a recreated view is not left blocked by a request from an earlier view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rv, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        emptyView = rootView.findViewById(R.id.emptyView);
        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));
        loading = false;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (indexId.equals("") && getArguments().getString("索引id") != null)
            indexId = getArguments().getString("索引id");

        // The list is created before the adapter is, because the adapter receives this exact list.
        wallpapers = new ArrayList<>();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging fires only when scrolling settles and the grid cannot scroll further
                    // down. An empty list never pages this way; it needs a refresh or a tap on the
                    // empty view.
                    if (!WallpaperListFragment.this.recyclerView.canScrollVertically(1) && wallpapers.size() > 0 && !loading) {
                        loadWallpapers(false);
                    }
                }
            }
        });
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // The display width in pixels is passed to the adapter along with the list.
        adapter = new WallpaperListAdapter(this, wallpapers, point.x);
        recyclerView.setAdapter(adapter);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWallpapers(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWallpapers(true);
            }
        });
        ArrayList<WallpaperItem> list;
        // dataMap lives on the activity and is keyed by indexId, so the list outlives this view.
        if (((IndexActivity) getActivity()).dataMap.containsKey(indexId)) {
            String cachedJson = (String) ((IndexActivity) getActivity()).dataMap.get(indexId);
            // An empty string is what cacheWallpapers stores for an empty list, so it counts as no
            // cache and leads to a fresh load.
            if (cachedJson != null && !cachedJson.equals("")) {
                // 读取缓存的壁纸列表
                try {
                    JSONArray cacheArray = new JSONArray(cachedJson);
                    list = new ArrayList<>();
                    for (int i = 0; i < cacheArray.length(); i++) {
                        WallpaperItem item = new WallpaperItem();
                        // Restored entries use opt* defaults, so missing fields get fallback
                        // values instead of failing, while live replies use strict getters.
                        item.id = cacheArray.getJSONObject(i).optString("id", "null");
                        item.name = cacheArray.getJSONObject(i).optString("name", "null");
                        item.cover = cacheArray.getJSONObject(i).optString("cover", "null");
                        item.maxResLevel = cacheArray.getJSONObject(i).optInt("max_res_level", 1);
                        item.creatorId = cacheArray.getJSONObject(i).optString("creator_id", "null");
                        item.creatorName = cacheArray.getJSONObject(i).optString("creator_name", "null");
                        item.creatorFace = cacheArray.getJSONObject(i).optString("creator_face", "null");
                        item.aspectRatio = (float) cacheArray.getJSONObject(i).optDouble("aspect_ratio", 1.7777);
                        item.heat = cacheArray.getJSONObject(i).optInt("heat", 100);
                        list.add(item);
                    }
                } catch (JSONException e) {
                    // Any parse failure discards the whole restored list and falls back to a
                    // network load.
                    list = null;
                }
            } else {
                list = null;
            }
            if (list != null && list.size() > 0) {
                wallpapers.addAll(list);
                adapter.notifyDataSetChanged();
                ExposureTracker tracker = new ExposureTracker();
                // Exposure tracking starts only once items are present, whether they come from
                // this cache or from a reply in loadWallpapers.
                tracker.attach(recyclerView, new ExposureSelectionListener(this));
            } else {
                // The load is deferred rather than started here, so pages created off screen do
                // not request until setUserVisibleHint(true) arrives.
                pendingLoad = true;
                loadWhenReady();
            }
        } else {
            pendingLoad = true;
            loadWhenReady();
        }
    }

    /**
     * Whichever arrives last, this hint or onViewCreated, triggers the deferred load, because both
     * call loadWhenReady.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            loadWhenReady();
        } else visibleToUser = false;
    }

    public void loadWhenReady() {
        if (pendingLoad && visibleToUser) {
            loadWallpapers(true);
            // Both flags are cleared after loading, so a later deferred load needs a new visible
            // hint even if the page is still on screen.
            pendingLoad = false;
            visibleToUser = false;
        }
    }

    /**
     * @param loadNew true 刷新 false 加载更多
     */
    public void loadWallpapers(boolean loadNew) {
        // 隐藏无数据界面
        emptyView.setVisibility(View.GONE);
        loading = true;
        if (loadNew) {
            refreshLayout.setRefreshing(true);
            // Clearing the tag makes a refresh ask for the first page again.
            returnTag = "";
        }
        // The counter is increased on the UI thread before the request starts. If a page load
        // takes number 4 and a refresh then takes 5, only the reply tagged 5 is applied.
        final int load = ++loadCount;
        // 曝光列表: a copy, so ids added while the request runs stay for the next one.
        final HashSet<String> exposedIds = new HashSet<>(ActivityStateHelper.exposures);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject request = ApiClient.buildBaseRequest(getActivity(), "首页:获取首页壁纸列表");
                JSONObject data = new JSONObject();
                try {
                    // The exposure list field is added only when there are exposed ids, so a
                    // request with none omits it entirely.
                    if (exposedIds.size() > 0) {
                        JSONArray exposedIdsArray = new JSONArray();
                        for (String exposedWallpaperId : exposedIds) {
                            exposedIdsArray.put(exposedWallpaperId);
                        }
                        data.put("曝光列表上传", exposedIdsArray);
                    }
                    data.put("索引id", indexId);
                    data.put("返回标签", returnTag);
                    request.put("数据", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the new thread and blocks until the retries finish. getActivity is then
                // checked again because the fragment may have been detached in the meantime.
                final String response = ApiClient.requestWithRetry(request.toString());
                Activity activity = getActivity();
                if (activity != null && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the last load's reply is applied: a page asked for before a
                            // refresh is dropped.
                            if (load != loadCount) return;
                            // On a refresh the old items are cleared before the reply is checked.
                            // A failed refresh therefore leaves the grid empty with the empty view
                            // shown.
                            if (loadNew) {
                                wallpapers.clear();
                            }
                            if (!response.equals("httpErr")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getInt("状态码") == 200) {
                                        // 成功接收返回
                                        ActivityStateHelper.exposures.removeAll(exposedIds);
                                        returnTag = jsonObject.optString("返回标签", "");
                                        JSONArray dataArray = jsonObject.getJSONArray("数据");
                                        // The getters throw on any missing field. Items added
                                        // before the bad one stay in the list, but the catch skips
                                        // caching and shows the empty view.
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            WallpaperItem item = new WallpaperItem();
                                            item.id = dataArray.getJSONObject(i).getString("id");
                                            item.name = dataArray.getJSONObject(i).getString("name");
                                            item.cover = dataArray.getJSONObject(i).getString("cover");
                                            item.maxResLevel = dataArray.getJSONObject(i).getInt("max_res_level");
                                            item.creatorId = dataArray.getJSONObject(i).getString("creator_id");
                                            item.creatorName = dataArray.getJSONObject(i).getString("creator_name");
                                            item.creatorFace = dataArray.getJSONObject(i).getString("creator_face");
                                            item.aspectRatio = (float) dataArray.getJSONObject(i).getDouble("aspect_ratio");
                                            item.heat = dataArray.getJSONObject(i).getInt("heat");
                                            wallpapers.add(item);
                                        }
                                        // The whole current list is cached, including earlier
                                        // pages, so a restored view shows every page loaded so
                                        // far.
                                        cacheWallpapers(wallpapers);
                                        loading = false;
                                    } else if (jsonObject.getInt("状态码") != 201) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        loading = false;
                                        ToastUtil.showToast(jsonObject.getString("备注"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    emptyView.setVisibility(View.VISIBLE);
                                    loading = false;
                                    ToastUtil.showToast("服务器错误");
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                loading = false;
                            }
                            // Runs on every applied reply, including failures, so a cleared list
                            // on a failed refresh is shown as empty.
                            adapter.notifyDataSetChanged();
                            // A new tracker is attached after each applied reply.
                            ExposureTracker tracker = new ExposureTracker();
                            tracker.attach(recyclerView, new ExposureSelectionListener(WallpaperListFragment.this));
                        }
                    });
                }

                // 稍作延迟 再结束刷新动画
                try {
                    // The pause runs after the reply is posted, so the spinner stops about 800 ms
                    // after the response. This also happens for replies dropped as out of date.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The activity is fetched again because it may have been destroyed during the
                // sleep.
                activity = getActivity();
                if (activity == null || activity.isDestroyed()) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes items as JSON to the activity's dataMap under indexId, using the field names
     * onViewCreated reads back. A null or empty list is stored as "".
     */
    public void cacheWallpapers(ArrayList<WallpaperItem> wallpapers) {
        HashMap<String, String> dataMap = ((IndexActivity) getActivity()).dataMap;
        JSONArray root = new JSONArray();
        boolean hasData = wallpapers != null && wallpapers.size() != 0;
        if (hasData) {
            for (WallpaperItem wallpaper : wallpapers) {
                JSONObject element = new JSONObject();
                // If a put throws, the partly filled element is still added to the array.
                try {
                    element.put("id", wallpaper.id);
                    element.put("name", wallpaper.name);
                    element.put("cover", wallpaper.cover);
                    element.put("max_res_level", wallpaper.maxResLevel);
                    element.put("creator_id", wallpaper.creatorId);
                    element.put("creator_name", wallpaper.creatorName);
                    element.put("creator_face", wallpaper.creatorFace);
                    element.put("aspect_ratio", wallpaper.aspectRatio);
                    element.put("heat", wallpaper.heat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                root.put(element);
            }
        }
        // Each call replaces the whole entry for indexId, so the cache always mirrors the latest
        // full list rather than adding to it.
        dataMap.put(indexId, hasData ? root.toString() : "");
    }

}
