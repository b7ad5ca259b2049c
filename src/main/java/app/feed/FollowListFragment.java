/*
 * Shows a paged follow list fetched from the server. Each load runs FollowFetchTask on a new
 * thread, which sends nextTag as the paging tag and posts a ResultUiUpdater and, 800 ms later, a
 * RefreshStopper to the UI thread. Loads start on pull-to-refresh, on a tap on the error layout,
 * on reaching the list's bottom, and the first time the view exists while the fragment is visible.
 * Only the reply of the task held in lastTask is applied, and loadingInProgress keeps
 * bottom-scroll paging from overlapping a running load.
 */
package app.feed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FollowListAdapter;
import app.model.FavoriteRecord;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FollowListFragment extends Fragment
{

    public FollowListAdapter adapter;
    public LinearLayout emptyLayout;
    public LinearLayout errorLayout;
    public RecyclerView followList;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Same list object the adapter was built with; replies mutate it in place and then call
     * notifyDataSetChanged.
     */
    public ArrayList<FavoriteRecord> followItems;

    /**
     * Paging tag sent with each request: empty asks for the first page, and each 200 reply
     * replaces it with the server's next tag.
     */
    public String nextTag = "";


    public boolean loadingInProgress = false;
    /**
     * The last load started; only its reply is applied.
     */
    public FollowFetchTask lastTask;



    /**
     * Together with viewReady this fires the first load once, whether visibility or view creation
     * comes second; viewReady is cleared after that load so later visibility changes don't reload.
     */
    public boolean visibleToUser;
    public boolean viewReady;

    /**
     * Reset shows the spinner and empties nextTag so the server restarts from page one. Every call
     * replaces lastTask without stopping the earlier thread, whose reply is then ignored.
     */
    public void loadFollows(boolean reset)
    {
        loadingInProgress = true;
        if (reset)
        {
            refreshLayout.setRefreshing(true);
            nextTag = "";
        }

        lastTask = new FollowFetchTask(this, reset);
        new Thread(lastTask).start();
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_follows, container, false);

        followList = rootView.findViewById(R.id.follow_list);

        refreshLayout = rootView.findViewById(R.id.follow_swipe_container);
        errorLayout = rootView.findViewById(R.id.user_error);
        emptyLayout = rootView.findViewById(R.id.user_empty);

        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));
        // A rebuilt view starts with paging allowed, even if a task from an earlier view is still
        // running.
        loadingInProgress = false;

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        followItems = new ArrayList<>();

        followList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false when the list is at its bottom; the size
                    // check keeps paging from starting before a first page arrives.
                    if (!followList.canScrollVertically(1) && followItems.size() > 0) {
                        if (!loadingInProgress) {
                            loadFollows(false);
                        }
                    }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        followList.setLayoutManager(layoutManager);

        adapter = new FollowListAdapter(getActivity(), followItems);
        followList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFollows(true);
            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFollows(true);
            }
        });

        // If the fragment is already visible, load now; otherwise viewReady stays set so
        // setUserVisibleHint can start the load.
        viewReady = true;
        if (visibleToUser)
        {
            loadFollows(true);
            viewReady = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            this.visibleToUser = true;
            if (viewReady) {
                loadFollows(true);
                viewReady = false;
            }
        } else {
            this.visibleToUser = false;
        }
    }

    public static final class FollowFetchTask implements Runnable {
        private final FollowListFragment fragment;
        private final boolean refresh;

        public FollowFetchTask(FollowListFragment fragment, boolean refresh) {
            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            // The request is built on this worker thread and reads nextTag at run time, not when
            // the task was created.
            JSONObject request = ApiClient.buildBaseRequest(fragment.getActivity(), "作者:获取关注列表");
            JSONObject data = new JSONObject();

            try {
                data.put("返回标签", fragment.nextTag);
                request.put("数据", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Blocks until a reply arrives; the updater treats the string httpErr as a transport
            // failure.
            String response = ApiClient.requestWithRetry(request.toString());
            Activity activity = fragment.getActivity();
            // Posts nothing when the activity is gone or destroyed, so no views are touched after
            // teardown.
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new ResultUiUpdater(this, response));
            }

            try {
                // Keeps the spinner up for at least 800 ms after the reply has been posted.
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            activity = fragment.getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new RefreshStopper(this));
            }
        }

        public static final class ResultUiUpdater implements Runnable {
            private final FollowFetchTask task;
            private final String result;

            public ResultUiUpdater(FollowFetchTask task, String result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                // Only the last load's reply is applied: a page asked for before a refresh is
                // dropped.
                if (task != task.fragment.lastTask) return;
                // Both overlays are hidden first, so each outcome below shows at most one of them.
                task.fragment.emptyLayout.setVisibility(View.GONE);
                task.fragment.errorLayout.setVisibility(View.GONE);

                if (task.refresh) {
                    // A refresh clears the list before parsing, so a failed refresh leaves the
                    // list empty behind the error layout.
                    task.fragment.followItems.clear();
                }

                if (!result.equals("httpErr")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("状态码") == 200) {
                            task.fragment.nextTag = jsonObject.optString("返回标签", "");
                            JSONArray jsonArray = jsonObject.getJSONArray("数据");
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                FavoriteRecord record = new FavoriteRecord();

                                // Fields map face to url, sign to note and following to starred; a
                                // missing key throws, which ends the loop with the earlier records
                                // kept.
                                record.id = jsonArray.getJSONObject(i).getString("id");
                                record.name = jsonArray.getJSONObject(i).getString("name");
                                record.url = jsonArray.getJSONObject(i).getString("face");
                                record.note = jsonArray.getJSONObject(i).getString("sign");
                                record.starred = jsonArray.getJSONObject(i).getBoolean("following");

                                task.fragment.followItems.add(record);
                            }
                            if (task.refresh) {
                                task.fragment.followList.scrollToPosition(0);
                            }
                            // A page or a failure clears the loading flag; after 201 scrolling to
                            // the bottom loads no more until a refresh runs.
                            task.fragment.loadingInProgress = false;
                        } else if (jsonObject.getInt("状态码") == 201) {
                            // A 201 shows the empty layout only on a refresh; a 201 on a later
                            // page leaves the list as it was.
                            if (task.refresh) {
                                task.fragment.emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            task.fragment.errorLayout.setVisibility(View.VISIBLE);
                            task.fragment.loadingInProgress = false;
                            // The message field is read with getString, so if it is absent the
                            // catch below handles it.
                            ToastUtil.showToast(jsonObject.getString("备注"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        task.fragment.errorLayout.setVisibility(View.VISIBLE);
                        task.fragment.loadingInProgress = false;
                        ToastUtil.showToast("服务器错误");
                    }
                } else {
                    task.fragment.errorLayout.setVisibility(View.VISIBLE);
                    task.fragment.loadingInProgress = false;
                }

                // Runs for every outcome of the latest task, failures included, so a cleared list
                // is redrawn empty.
                task.fragment.adapter.notifyDataSetChanged();
            }
        }

        public static final class RefreshStopper implements Runnable {
            private final FollowFetchTask task;

            public RefreshStopper(FollowFetchTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Runs for every task, with no lastTask check, after the 800 ms pause.
                task.fragment.refreshLayout.setRefreshing(false);
            }
        }
    }
}
