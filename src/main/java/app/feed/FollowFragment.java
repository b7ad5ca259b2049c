/*
 * Shows the followed-items feed as a vertical list with pull-to-refresh. It loads lazily, once the
 * page is both visible and has its view. loadData starts a FollowLoader on a new thread, and that
 * loader's result handler fills items on the UI thread and clears loading. lastTask lets the
 * handler drop replies from loads that a newer call replaced. cursor carries the paging position
 * between requests: a refresh resets it to empty, each successful reply replaces it, and scrolling
 * to the bottom asks for the next page.
 */
package app.feed;

import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.FollowFeedAdapter;

import com.mimetia.R;

import java.util.ArrayList;

public class FollowFragment extends Fragment {


    public String cursor = "";
    public ArrayList items;
    public FollowFeedAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout errorView;
    public RelativeLayout emptyView;
    public View rootView;
    public boolean loading = false;//是否在加载数据中
    /**
     * The last load started; only its reply is applied.
     */
    public FollowLoader lastTask;
    public boolean viewCreated;//是否创建了View
    public boolean pendingLoad;//加载挂起

    /**
     * Needs the fragment to be attached, because getActivity() is used directly. refresh true
     * shows the spinner and restarts the cursor. false sends the current cursor and appends the
     * next page to the list.
     */
    public final void loadData(boolean refresh) {
        SharedPreferences userSharedPreferences = getActivity().getSharedPreferences("用户", 0);
        String token = userSharedPreferences.getString("token", "");
        // With no stored token no request is made: the empty view shows, the spinner stops and
        // loading keeps its value.
        if (token.equals("")) {
            //不可加载的token
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }
        errorView.setVisibility(View.GONE);
        // Set before the thread starts, so the scroll listener cannot start a second page load
        // while this one is in flight.
        loading = true;
        if (refresh) {
            refreshLayout.setRefreshing(true);
            cursor = "";
        }


        // Replacing lastTask makes any earlier loader's reply stale, and its handler returns
        // without touching items.
        lastTask = new FollowLoader(this, refresh);
        new Thread(lastTask).start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follow, container, false);
        recyclerView = rootView.findViewById(R.id.rely_view);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        errorView = rootView.findViewById(R.id.errorView);
        emptyView = rootView.findViewById(R.id.emptyView);
        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));


        loading = false;//重置加载数据判断
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list each time the view is created; the adapter below holds this same instance,
        // which the handlers change before notifying.
        items = new ArrayList<>();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //列表滑动事件
                    if (!recyclerView.canScrollVertically(1)) { //判断是否滑动到了底部
                        // Paging waits until a first page exists; an empty list is filled only by
                        // a refresh.
                        if (items.size() > 0) {
                            if (!loading)//没在加载中
                                loadData(false);

                        }
                    }
                }
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        adapter = new FollowFeedAdapter(FollowFragment.this, items, point.x);
        recyclerView.setAdapter(adapter);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });


        // Lazy-load handshake: whichever comes second, this point or a visible hint, starts the
        // refresh. Both flags are then reset, so later hints do not reload until the view is
        // created again.
        viewCreated = true;
        if (pendingLoad) {
            loadData(true);
            viewCreated = false;
            pendingLoad = false;
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            pendingLoad = true;
            if (viewCreated) {
                loadData(true);
                viewCreated = false;
                pendingLoad = false;
            }
        } else {
            // Hiding the page cancels a load that was still waiting for the view.
            pendingLoad = false;
        }
    }

}
