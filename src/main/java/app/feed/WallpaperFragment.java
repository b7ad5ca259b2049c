/*
 * Shows a wallpaper list in a two-column staggered grid with pull-to-refresh, set up through its
 * arguments. "类型" names the request, and an optional "上传类型"/"上传内容" pair adds a field. "禁止动态加载"
 * turns off bottom-scroll paging, and "禁止懒加载" loads as soon as the view exists instead of waiting
 * to become visible. loadData hands a WallpaperLoader to a new thread. That loader's handler fills
 * items on the UI thread, and lastTask marks whose reply still counts.
 */
package app.feed;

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

import app.adapter.WallpaperListAdapter;
import app.model.WallpaperItem;

import com.mimetia.R;

import java.util.ArrayList;

public class WallpaperFragment extends Fragment {


    public String cursor = "";
    public ArrayList<WallpaperItem> items;
    public WallpaperListAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout errorView;
    public LinearLayout emptyView;
    public View rootView;
    public boolean loading = false;//是否在加载数据中
    /**
     * The last load started; only its reply is applied.
     */
    public WallpaperLoader lastTask;
    public boolean viewCreated;//是否创建了View
    public boolean pendingLoad;//加载挂起

    /**
     * No token is checked here; both status views are hidden before each load. refresh true
     * restarts the cursor and shows the spinner, and false appends the page after the current
     * cursor.
     */
    public final void loadData(boolean refresh) {

        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = true;
        if (refresh) {
            refreshLayout.setRefreshing(true);
            cursor = "";
        }


        // Replacing lastTask makes replies from earlier loaders stale.
        lastTask = new WallpaperLoader(this, refresh);
        new Thread(lastTask).start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        recyclerView = rootView.findViewById(R.id.wallpaper_list);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        errorView = rootView.findViewById(R.id.errorView);
        emptyView = rootView.findViewById(R.id.emptyView);
        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));


        loading = false;//重置加载数据判断
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        items = new ArrayList<>();

        // Requires arguments to be set; getArguments() is dereferenced here, in the loader and in
        // the result handler.
        if (!getArguments().containsKey("禁止动态加载")) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //列表滑动事件
                        if (!recyclerView.canScrollVertically(1)) { //判断是否滑动到了底部
                            // Pages only after a first page is shown and while no load is in
                            // flight.
                            if (items.size() > 0) {
                                if (!loading)//没在加载中
                                    loadData(false);
                            }
                        }
                    }
                }
            });
        }
        // Two vertical columns; the adapter also gets the screen width in pixels.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        adapter = new WallpaperListAdapter(WallpaperFragment.this, items, point.x);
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


        viewCreated = true;
        // Lazy mode waits for pendingLoad from setUserVisibleHint. In eager mode the refresh
        // starts now and viewCreated stays true, so a later visible hint starts one more refresh.
        if (!getArguments().containsKey("禁止懒加载")) {
            if (viewCreated && pendingLoad) {
                loadData(true);
                viewCreated = false;
                pendingLoad = false;
            }
        } else {
            loadData(true);
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whichever comes second, view creation or becoming visible, starts the load. Both flags
        // then reset, so further hints do nothing until the view is re-created.
        if (isVisibleToUser) {
            pendingLoad = true;
            if (viewCreated) {
                loadData(true);
                viewCreated = false;
                pendingLoad = false;
            }
        } else {
            pendingLoad = false;
        }
    }

}
