/*
 * Shows a paged list of followed entries from the server, loaded on a worker thread and refilled
 * on pull-to-refresh or a tap on the error view. loadData starts a FollowedTagsTask, which sends
 * nextTag and posts its reply back to the UI thread, where FollowedTagsResultRunnable fills items,
 * moves nextTag and clears loading. items, nextTag, loading and lastTask are shared by these
 * classes and written on the UI thread, while the task reads nextTag from its worker thread. The
 * first load waits until the fragment both has its views and is visible to the user.
 */
package app.feed;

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

import app.adapter.FollowAdapter;
import app.model.UserRecord;

import com.mimetia.R;

import java.util.ArrayList;

//关注列表
public class FollowedTagsFragment extends Fragment {
    public ArrayList<UserRecord> items;
    public RecyclerView recyclerView;
    public FollowAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout errorView;
    public LinearLayout noDataView;
    /**
     * Paging cursor sent with each request; empty asks for the first page, and each successful
     * reply replaces it with its 返回标签 value.
     */
    public String nextTag;
    /**
     * True while a load is in flight; it keeps the bottom-of-list listener from starting a second
     * page request.
     */
    public boolean loading;
    /**
     * The last load started; only its reply is applied.
     */
    public FollowedTagsTask lastTask;
    public boolean userVisible;
    /**
     * Set in onViewCreated and cleared by whichever of onViewCreated or setUserVisibleHint
     * performs the first load, so that load happens once and only once the views exist.
     */
    public boolean needsLoad;

    //加载数据
    public void loadData(boolean refresh) {
        loading = true;
        if (refresh) {
            refreshLayout.setRefreshing(true);
            // A refresh restarts paging from the first page; FollowedTagsTask reads nextTag when it
            // builds the request.
            nextTag = "";
        }
        //开始加载
        lastTask = new FollowedTagsTask(this, refresh);
        // Each call uses a fresh thread; an earlier task that is still running is not stopped, and
        // its reply is ignored once lastTask points to this newer task.
        new Thread(lastTask).start();
    }

    public FollowedTagsFragment() {
        loading = false;
        nextTag = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_follow2, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        errorView = rootView.findViewById(R.id.ll_error);
        noDataView = rootView.findViewById(R.id.ll_no_data);
        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));
        loading = false;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        items = new ArrayList<>();
        //滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                //到达底部了，没法再滚动了
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !FollowedTagsFragment.this.recyclerView.canScrollVertically(1) && items.size() > 0 && !loading) {
                    loadData(false);
                }
            }
        });
        //正常布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FollowAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        //下拉刷新数据
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        //网络错误，点击重新加载
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });
        //第一次加载数据
        needsLoad = true;
        // If setUserVisibleHint(true) arrived before the view existed, needsLoad was still false
        // then, so nothing loaded; userVisible is already true here, so the first load starts now.
        if (userVisible) {
            loadData(true);
            needsLoad = false;
        }
    }

    //对用户可见时才加载数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            // needsLoad only becomes true in onViewCreated, so a load started here always finds
            // the refresh layout and list in place.
            if (needsLoad) {
                loadData(true);
                needsLoad = false;
            }
        } else {
            userVisible = false;
        }
    }
}
