/*
 * Shows wallpaper search results for a keyword passed in the arguments, as a two-column staggered
 * grid that pages on scrolling to the end and reloads on pull-to-refresh or a tap on the error
 * view. loadData starts a SearchTask that sends the keyword and nextTag from a worker thread.
 * SearchResultRunnable applies the reply on the UI thread, updating items, nextTag and loading,
 * and SearchStopRefresh ends the refresh spinner. The first load waits until the view exists and
 * the fragment is visible to the user.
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

//搜索壁纸
public class SearchFragment extends Fragment {
    public ArrayList<WallpaperItem> items;
    public RecyclerView recyclerView;
    public WallpaperListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout errorView;
    public LinearLayout noDataView;
    /**
     * Read from the 搜索内容 argument in onViewCreated, before any load can start, and sent unchanged
     * with every page.
     */
    public String searchKeyword;
    /**
     * Paging cursor: empty requests the first page, and each successful reply replaces it.
     */
    public String nextTag = "";
    public boolean loading = false;
    /**
     * The last load started; only its reply is applied.
     */
    public SearchTask lastTask;
    public boolean userVisible;
    public boolean needsLoad;
    public View rootView;

    //加载数据
    public void loadData(boolean refresh) {
        loading = true;
        if (refresh) {
            refreshLayout.setRefreshing(true);
            // The cursor is emptied before the task starts because the task reads nextTag on its
            // own thread when it runs.
            nextTag = "";
        }
        //开始加载
        lastTask = new SearchTask(this, refresh);
        // An earlier task is not stopped; its reply is discarded once lastTask is replaced here.
        new Thread(lastTask).start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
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
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !SearchFragment.this.recyclerView.canScrollVertically(1) && items.size() > 0 && !loading) {
                    loadData(false);
                }
            }
        });
        //瀑布流布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        Point outSize = new Point();
        // getSize fills outSize with the display size; only its width x goes to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
        adapter = new WallpaperListAdapter(this, items, outSize.x);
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
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; the keyword is read before the
        // first load so that the request carries it.
        searchKeyword = bundle.getString("搜索内容");
        needsLoad = true;
        // If setUserVisibleHint(true) came before the view existed, needsLoad was still false then
        // and nothing loaded; userVisible is already true here, so the first load starts now.
        if (userVisible) {
            loadData(true);
            needsLoad = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            // needsLoad only becomes true in onViewCreated, so a load started here always finds
            // the views and the keyword in place.
            if (needsLoad) {
                loadData(true);
                needsLoad = false;
            }
        } else {
            userVisible = false;
        }
    }
}
