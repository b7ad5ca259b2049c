/*
 * Shows a paged two-column grid of wallpaper items whose request action and optional filter come
 * from the fragment arguments. The first load waits for both view and visibility unless "禁止懒加载" is
 * set. Pull-to-refresh and the error view reload from the start, and an idle scroll at the bottom
 * appends the next page unless "禁止动态加载" is set. loadData numbers each load, requests on a new
 * thread and applies only the newest reply on the UI thread, with returnTag carrying the paging
 * cursor between calls.
 */
package app.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.RankingWallpaperAdapter;
import app.model.WallpaperItem;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;
import com.gardelia.tools.ExposureTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class WorkListFragment extends Fragment {
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public LinearLayout errorView, emptyView;

    /**
     * Set in onViewCreated and cleared once the first lazy load starts, so at most one lazy load
     * happens per view.
     */
    public boolean viewCreated; // 视图是否创建标记
    public boolean visible; // 视图片段是否可见标记

    public ArrayList<WallpaperItem> items;

    /**
     * Paging cursor: sent as "返回标签" with each request, reset to empty on refresh, and replaced
     * from each 200 reply so the next page continues after the last one.
     */
    public String returnTag = "";

    public RankingWallpaperAdapter adapter;

    /**
     * Every loadData call sets this, and any reply but 201 clears it. After a 201 it stays set, so
     * scroll paging stops until a later 200.
     */
    public boolean loading = false; // 是否正在加载标记

    /**
     * Loads started so far; a reply is applied only if its load is still the last one.
     */
    public int loadCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 初始化
        rootView = inflater.inflate(R.layout.fragment_work_list, container, false);
        recyclerView = rootView.findViewById(R.id.work_list);
        refreshLayout = rootView.findViewById(R.id.work_refresh);
        errorView = rootView.findViewById(R.id.work_error);
        emptyView = rootView.findViewById(R.id.work_empty);
        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));

        // Reset with each new view, so a paging stop left by a 201 in an earlier view does not
        // block the new one.
        loading = false;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter and WorkListExposureListener read this same list, so it is cleared and filled
        // in place, never replaced.
        items = new ArrayList<WallpaperItem>();

        // 绑定滚动监听器
        if (!getArguments().containsKey("禁止动态加载")) {
            // Registered only when the "禁止动态加载" argument is absent.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Checks only once scrolling settles. canScrollVertically(1) false means the
                    // bottom is reached, the size check keeps an empty list from paging, and the
                    // loading check prevents a second page request while one is pending.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 停止滚动时触发

                        // 判断是否已经滚动到底部
                        if (!recyclerView.canScrollVertically(1) && items.size() > 0) {
                            // 加载动态数据
                            if (!loading) {
                                loadData(false);
                            }
                        }
                    }
                }
            });
        }

        // 初始化布局管理器
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two columns laid out vertically.
        recyclerView.setLayoutManager(layoutManager);
        // 适配器初始化
        Point point = new Point();
        // The screen width in pixels goes to the adapter along with this fragment and the shared
        // list.
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        adapter = new RankingWallpaperAdapter(WorkListFragment.this, items, point.x);
        recyclerView.setAdapter(adapter); // 添加适配器


        // Both reload from the first page, because refresh clears returnTag and the list.
        refreshLayout.setOnRefreshListener(() -> loadData(true));
        errorView.setOnClickListener(v -> loadData(true));

        // 延迟加载
        viewCreated = true;
        // viewCreated was just set, so the inner check reduces to visible: if the hint already
        // came, load now and clear both flags. With "禁止懒加载" the load starts at once and
        // viewCreated stays true, so a later visible hint triggers one more refresh.
        if (!getArguments().containsKey("禁止懒加载")) {
            if (viewCreated && visible) {
                // 刷新
                loadData(true);
                viewCreated = false;
                visible = false;
            }
        } else {
            // 刷新
            loadData(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visible = true;

            // Loads only if the view exists; clearing both flags afterwards makes further hints do
            // nothing until a new view sets viewCreated.
            if (viewCreated) {
                // 刷新
                loadData(true);
                viewCreated = false;
                visible = false;
            }
        } else {
            visible = false;
        }
    }

    // 刷新数据
    public void loadData(boolean refresh) {
        // Both overlays are hidden at the start; the reply handler shows one again if needed.
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = true;
        if (refresh) {
            refreshLayout.setRefreshing(true);
            returnTag = "";
        }
        // Example: a page load takes number 4 and a refresh then takes 5; when reply 4 arrives, 4
        // no longer equals loadCount and it is skipped.
        final int load = ++loadCount;

        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                // The action comes from the "类型" argument. An extra inner field named by "上传类型"
                // with the value of "上传内容" is added only when both are present.
                JSONObject outerLayer = ApiClient.buildBaseRequest(getActivity(), getArguments().getString("类型")); // 外层
                JSONObject innerLayer = new JSONObject(); // 内层

                try {


                    if (getArguments().containsKey("上传类型") && getArguments().containsKey("上传内容")) {
                        innerLayer.put(getArguments().getString("上传类型"), getArguments().getString("上传内容"));
                    }
                    // Empty after a refresh, which asks the server for the first page.
                    innerLayer.put("返回标签", returnTag);


                    outerLayer.put("数据", innerLayer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String response = ApiClient.requestWithRetry(outerLayer.toString());
                Activity activity = getActivity();
                // With no live activity the reply is not applied, and loading stays set for that
                // load.
                if (activity != null && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the last load's reply is applied: a page asked for before a
                            // refresh is dropped.
                            if (load != loadCount) return;
                            // A refresh replaces the list; a paging reply appends to it.
                            if (refresh) {
                                items.clear();
                            }

                            if (!response.equals("httpErr")) {
                                // 处理响应
                                try {
                                    JSONObject root = new JSONObject(response);
                                    if (root.getInt("状态码") == 200) {
                                        // Missing cursor falls back to empty, so the next page
                                        // request starts from the beginning.
                                        returnTag = root.optString("返回标签", "");
                                        JSONArray jsonArray = root.getJSONArray("数据");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            WallpaperItem wallpaperItem = new WallpaperItem();
                                            // Strict getters: a missing or mistyped field throws
                                            // into the catch below, keeping any items this reply
                                            // already added.
                                            wallpaperItem.id = jsonArray.getJSONObject(i).getString("id");
                                            wallpaperItem.name = jsonArray.getJSONObject(i).getString("name");
                                            wallpaperItem.cover = jsonArray.getJSONObject(i).getString("cover");
                                            wallpaperItem.maxResLevel = jsonArray.getJSONObject(i).getInt("max_res_level");
                                            wallpaperItem.creatorId = jsonArray.getJSONObject(i).getString("creator_id");
                                            wallpaperItem.creatorName = jsonArray.getJSONObject(i).getString("creator_name");
                                            wallpaperItem.creatorFace = jsonArray.getJSONObject(i).getString("creator_face");
                                            wallpaperItem.aspectRatio = (float) jsonArray.getJSONObject(i).getDouble("aspect_ratio");
                                            wallpaperItem.heat = jsonArray.getJSONObject(i).getInt("heat");
                                            wallpaperItem.rankingsData = jsonArray.getJSONObject(i).getInt("rankings_data");
                                            items.add(wallpaperItem);
                                        }

                                        loading = false;
                                    } else if (root.getInt("状态码") == 201) {
                                        // The empty view appears only for a refresh; a paging
                                        // reply with 201 changes nothing on screen.
                                        if (refresh) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        errorView.setVisibility(View.VISIBLE);
                                        loading = false;
                                        // 显示Toast
                                        ToastUtil.showToast(root.getString("备注"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    errorView.setVisibility(View.VISIBLE);
                                    loading = false;
                                    ToastUtil.showToast("服务器错误");
                                }
                            } else {
                                errorView.setVisibility(View.VISIBLE);
                                loading = false;
                            }

                            // Runs on every branch, since a refresh cleared the list even when
                            // nothing was added.
                            adapter.notifyDataSetChanged();

                            // A new ExposureTracker is attached after each applied reply, with a
                            // WorkListExposureListener built from this fragment.
                            if (!getArguments().containsKey("禁止曝光上传")) {
                                // 绑定曝光监听器
                                new ExposureTracker().attach(recyclerView, new WorkListExposureListener(WorkListFragment.this));
                            }
                        }
                    });
                }

                try {
                    // Keeps the spinner up about 800 ms after the reply is posted.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity = getActivity();
                // This step is not checked against loadCount, so a superseded load also turns the
                // spinner off.
                if (activity != null && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        };
        // Each call starts its own thread; overlapping loads are sorted out only by the loadCount
        // check.
        Thread thread = new Thread(networkTask);
        thread.start();
    }
}
