/*
 * Shows the users that a tag search returns in a pull-to-refresh list, fetching them only once the
 * fragment is both laid out and visible. onCreateView binds the views, and onViewCreated builds
 * the list and adapter, reads the keyword from the arguments and registers a local broadcast
 * receiver. setUserVisibleHint tracks visibility. loadIfReady is the one gate on the loadPending
 * and visible flags, and the receiver only re-arms loadPending. fetchData sends the request on a
 * new thread, then returns to the UI thread to rebuild the shared items list and switch the empty
 * and error views.
 */
package app.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FollowAdapter;
import app.model.UserRecord;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 标签搜索页面
 */
public class TagSearchFragment extends Fragment {
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Both overlays are hidden again at the start of every reply that fetchData applies, so only
     * one outcome's view shows at a time.
     */
    public LinearLayout errorView, emptyView;

    /**
     * Set by onViewCreated and by each broadcast, and cleared only after loadIfReady has started a
     * fetch.
     */
    public boolean loadPending; // 是否待加载标记
    public boolean visible; // 视图片段是否可见标记

    public FollowAdapter adapter;
    /**
     * Raw list shared with the adapter; fetchData clears and refills this same object, so the
     * adapter never needs a new reference.
     */
    public ArrayList items;

    public String keyword;

    public BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 初始化
        rootView = inflater.inflate(R.layout.fragment_tag_search, container, false);
        // These lookups resolve into the layout just inflated, so the fields point at live views
        // only between onCreateView and onDestroyView.
        recyclerView = rootView.findViewById(R.id.tag_search_list);
        refreshLayout = rootView.findViewById(R.id.tag_search_refresh);
        errorView = rootView.findViewById(R.id.tag_search_error);
        emptyView = rootView.findViewById(R.id.tag_search_empty);

        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver that onViewCreated registered, so a broadcast after the view is
        // gone no longer reaches loadIfReady.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh list for each new view, handed to the adapter below; fetchData mutates this
        // instance.
        items = new ArrayList<UserRecord>();

        // 初始化布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 适配器初始化
        adapter = new FollowAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter); // 添加适配器

        // A swipe or a tap on the error view refetches at once, bypassing the loadPending and
        // visible gate.
        refreshLayout.setOnRefreshListener(() -> fetchData());
        errorView.setOnClickListener(v -> fetchData());

        // 获取参数
        keyword = getArguments().getString("搜索内容");

        // 延迟加载
        loadPending = true;
        // The keyword read just above from the "搜索内容" argument is what fetchData sends. If the
        // visible hint already arrived, the fetch starts here; otherwise it waits for
        // setUserVisibleHint(true).
        loadIfReady();

        // 注册Receiver
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A user-info refresh broadcast only marks the list stale; it refetches now if the
                // page is visible, or on the next visible hint.
                loadPending = true;
                loadIfReady();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("用户信息刷新"));
    }


    /**
     * A hint that comes before onViewCreated finds loadPending still false, so the first fetch is
     * left to the loadIfReady call in onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visible = true;
            loadIfReady();
        } else {
            visible = false;
        }
    }

    /**
     * Fires fetchData at most once per arming: clearing loadPending afterwards makes a repeated
     * visible hint do nothing until a new broadcast or view sets it again.
     */
    public void loadIfReady() {
        if (loadPending && visible) {
            // 刷新
            fetchData();
            loadPending = false;
        }
    }

    public void fetchData() {
        // 获取搜索结果
        refreshLayout.setRefreshing(true);
        // The blocking network call runs on its own new thread for each fetch, and results are
        // handed back to the UI thread.
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                // The outer envelope comes from ApiClient for the action "标签:搜索标签", and the
                // keyword is wrapped in an inner object stored under "数据".
                JSONObject outerLayer = ApiClient.buildBaseRequest(getActivity(), "标签:搜索标签"); // 外层
                JSONObject innerLayer = new JSONObject(); // 内层

                try {
                    innerLayer.put("搜索内容", keyword);

                    outerLayer.put("数据", innerLayer);
                } catch (JSONException e) {
                    // On a build failure the trace is printed and the outer object is still sent
                    // as far as it was filled.
                    e.printStackTrace();
                }

                // requestWithRetry blocks this thread; the literal "httpErr" marks a transport
                // failure and is checked below.
                String response = ApiClient.requestWithRetry(outerLayer.toString());
                Activity activity = getActivity();
                // Skipped when there is no activity or it is destroyed, so no view is touched
                // after the screen is gone; the list then keeps its old rows.
                if (activity != null && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            // Cleared before any branch, so every outcome other than 200 leaves
                            // the list empty once the adapter is notified.
                            items.clear();
                            if (!response.equals("httpErr")) {
                                // 处理响应
                                try {
                                    JSONObject root = new JSONObject(response);
                                    // 200 fills the list, 201 means no matches and shows the empty
                                    // view, and any other code shows the error view and toasts the
                                    // server's "备注" text.
                                    if (root.getInt("状态码") == 200) {
                                        JSONArray jsonArray = root.getJSONArray("数据");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            UserRecord item = new UserRecord();
                                            // The opt getters never throw here: a missing key
                                            // yields the text "null" for strings and false for the
                                            // flag. avatar is filled from "describes" and isVip
                                            // from "following".
                                            item.id = jsonArray.getJSONObject(i).optString("id", "null");
                                            item.name = jsonArray.getJSONObject(i).optString("name", "null");
                                            item.avatar = jsonArray.getJSONObject(i).optString("describes", "null");
                                            item.isVip = jsonArray.getJSONObject(i).optBoolean("following", false);
                                            items.add(item);
                                        }

                                        // Jumps back to the first row so a new result set is not
                                        // shown from the old scroll offset.
                                        recyclerView.scrollToPosition(0);
                                    } else if (root.getInt("状态码") == 201) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        errorView.setVisibility(View.VISIBLE);
                                        // 显示Toast
                                        ToastUtil.showToast(root.getString("备注"));
                                    }
                                } catch (JSONException e) {
                                    // Unparsable text, a missing status code or a missing array
                                    // all end here, showing the error view with a generic toast.
                                    e.printStackTrace();
                                    errorView.setVisibility(View.VISIBLE);
                                    ToastUtil.showToast("服务器错误");
                                }
                            } else {
                                errorView.setVisibility(View.VISIBLE);
                            }

                            // Runs on every branch because items was cleared above even when
                            // nothing was added back.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                try {
                    // Sleeping after the reply is posted keeps the spinner up for about 800 ms
                    // longer.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Re-read because the fragment may have been detached during the sleep.
                activity = getActivity();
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
        Thread thread = new Thread(networkTask);
        thread.start();
    }
}
