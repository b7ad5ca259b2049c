/*
 * Shows the user's favorite wallpapers in a two-column staggered grid, loaded page by page from
 * the server. loadData starts a FavoritesFetcher on a new thread. The fetcher sends the stored
 * nextTag, then posts FetchResultHandler to the UI thread to apply the reply and, after an 800 ms
 * pause, RefreshStopper to hide the spinner. The fields items, nextTag, loading and lastTask are
 * shared between the UI thread and these posted handlers. The first refresh waits until the view
 * exists and the page has been made visible, which viewCreated and pendingLoad coordinate between
 * onViewCreated and setUserVisibleHint.
 */
package app.feed;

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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.adapter.WallpaperListAdapter;
import app.model.WallpaperItem;
import app.ui.ToastUtil;

import com.gardelia.tools.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Shown when a load fails or a reply cannot be parsed; a click on it starts a refresh.
     */
    public RelativeLayout errorView;
    /**
     * Shown only when a refresh gets status 201.
     */
    public RelativeLayout emptyView;
    public AppCompatTextView errorText;

    /**
     * The adapter is given this same instance, and the handler clears and appends to it in place
     * rather than replacing it, so the grid sees every change after notifyDataSetChanged.
     */
    public ArrayList items;
    public WallpaperListAdapter adapter;
    /**
     * Paging cursor taken from the last reply with status 200; the empty string is what a refresh
     * sends for the first page.
     */
    public String nextTag = "";

    // Stays set after a 201 so that scrolling does not ask again; a refresh resets it
    public boolean loading = false;
    /**
     * The last load started; only its reply is applied.
     */
    FavoritesFetcher lastTask;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_favorites, container, false);
        recyclerView = rootView.findViewById(R.id.favorites_list);
        refreshLayout = rootView.findViewById(R.id.favorites_refresh);
        errorView = rootView.findViewById(R.id.favorites_empty);
        emptyView = rootView.findViewById(R.id.favorites_loading);
        errorText = rootView.findViewById(R.id.favorites_error_text);
        refreshLayout.setColorSchemeColors(Color.parseColor("#6B88F8"));
        // Reset so that a recreated view can page again even if an earlier 201 left the flag set.
        loading = false;

        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new list for each created view; the adapter below is built on this instance.
        items = new ArrayList();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false when the grid is at its bottom edge, so the
                    // next page is asked for once a scroll settles there.
                    if (!recyclerView.canScrollVertically(1)) {
                        // An empty list never pages. The first page comes from a refresh, a tap on
                        // the error view or becoming visible.
                        if (items.size() > 0 && !loading) {
                            loadData(false);
                        }
                    }
                }
            }
        });

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        Point outSize = new Point();
        // The full display width in pixels is handed to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
        adapter = new WallpaperListAdapter(FavoritesFragment.this, items, outSize.x);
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

        // If the page was made visible before the view existed, pendingLoad is set and the first
        // refresh runs now; viewCreated is then cleared so a later visibility change does not load
        // again.
        viewCreated = true;
        if (pendingLoad) {
            loadData(true);
            viewCreated = false;
            pendingLoad = false;
        }
    }

    /**
     * Starts one request, and refresh starts over from the first page. Old items stay on screen
     * until the response arrives and clears them.
     */
    public final void loadData(boolean refresh) {
        // Restores the default error text, which a login failure may have replaced.
        errorView.setVisibility(View.GONE);
        errorText.setText("加载失败，点击重试");
        emptyView.setVisibility(View.GONE);
        // Set before the thread starts so that reaching the bottom cannot start a second page
        // request while this one runs.
        loading = true;

        if (refresh) {
            refreshLayout.setRefreshing(true);
            nextTag = "";
        }
        // Replacing lastTask makes any earlier fetcher still running stale, so the handler drops
        // its reply.
        lastTask = new FavoritesFetcher(this, refresh);
        new Thread(lastTask).start();
    }

    /**
     * Body of one load on a worker thread; it keeps a strong reference to the fragment through the
     * request and the pause that follows.
     */
    private static final class FavoritesFetcher implements Runnable {
        private final FavoritesFragment fragment;
        private final boolean refresh;

        FavoritesFetcher(FavoritesFragment fragment, boolean refresh) {
            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            JSONObject request = ApiClient.buildBaseRequest(fragment.getActivity(), "收藏:获取收藏列表");
            JSONObject data = new JSONObject();
            try {
                // nextTag is read here on the worker thread, after loadData has already reset it
                // for a refresh.
                data.put("返回标签", fragment.nextTag);
                request.put("数据", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The handler treats the literal "httpErr" as a failed request and parses any other
            // string as JSON.
            String response = ApiClient.requestWithRetry(request.toString());
            Activity activity = fragment.getActivity();
            // The fragment may have been detached while the request ran; without a live activity
            // the reply is discarded.
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new FetchResultHandler(this, response));
            }
            // Keep the refresh indicator visible a little longer before hiding it
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Read again because the activity may have gone during the pause.
            activity = fragment.getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new RefreshStopper(this));
            }
        }

        private static final class FetchResultHandler implements Runnable {
            private final FavoritesFetcher fetcher;
            private final String response;

            FetchResultHandler(FavoritesFetcher fetcher, String response) {
                this.fetcher = fetcher;
                this.response = response;
            }

            @Override
            public void run() {
                FavoritesFragment fragment = this.fetcher.fragment;
                // Only the last load's reply is applied: a page asked for before a refresh is
                // dropped.
                if (this.fetcher != fragment.lastTask) return;
                // Clearing happens here rather than in loadData, so old items stay visible until
                // the reply arrives, and a refresh that fails still leaves the grid empty.
                if (this.fetcher.refresh) fragment.items.clear();
                if (!this.response.equals("httpErr")) {
                    try {
                        JSONObject jsonObject = new JSONObject(this.response);
                        // A 201 leaves loading set, so scrolling stays blocked until a refresh;
                        // any other result clears it.
                        if (jsonObject.getInt("状态码") == 200) {
                            // A reply without the tag stores the empty string, the same value a
                            // refresh sends.
                            fragment.nextTag = jsonObject.optString("返回标签", "");
                            JSONArray wallpapers = jsonObject.getJSONArray("数据");
                            // Each entry needs all nine fields. A missing or wrongly typed field
                            // throws JSONException and shows the error view, while entries added
                            // earlier in this loop stay in items.
                            for (int i = 0; i < wallpapers.length(); i++) {
                                WallpaperItem wallpaper = new WallpaperItem();
                                wallpaper.id = wallpapers.getJSONObject(i).getString("id");
                                wallpaper.name = wallpapers.getJSONObject(i).getString("name");
                                wallpaper.cover = wallpapers.getJSONObject(i).getString("cover");
                                wallpaper.maxResLevel = wallpapers.getJSONObject(i).getInt("max_res_level");
                                wallpaper.creatorId = wallpapers.getJSONObject(i).getString("creator_id");
                                wallpaper.creatorName = wallpapers.getJSONObject(i).getString("creator_name");
                                wallpaper.creatorFace = wallpapers.getJSONObject(i).getString("creator_face");
                                // Parsed as a double and narrowed to float.
                                wallpaper.aspectRatio = (float) wallpapers.getJSONObject(i).getDouble("aspect_ratio");
                                wallpaper.heat = wallpapers.getJSONObject(i).getInt("heat");
                                fragment.items.add(wallpaper);
                            }
                            fragment.loading = false;
                        } else {
                            // On 201 the empty view is shown for a refresh only; a page request
                            // shows nothing.
                            if (jsonObject.getInt("状态码") == 201) {
                                if (this.fetcher.refresh) fragment.emptyView.setVisibility(View.VISIBLE);
                            } else {
                                // A login prompt replaces the error-view text. Any other remark is
                                // shown as a toast.
                                if (jsonObject.getString("备注").equals("请先登录")) {
                                    fragment.errorText.setText("请登录后重试");
                                } else {
                                    ToastUtil.showToast(jsonObject.getString("备注"));
                                }
                                fragment.errorView.setVisibility(View.VISIBLE);
                                fragment.loading = false;
                            }
                        }
                    } catch (JSONException e) {
                        // Reached on malformed JSON and on any missing status, data or remark
                        // field.
                        e.printStackTrace();
                        fragment.errorView.setVisibility(View.VISIBLE);
                        fragment.loading = false;
                        ToastUtil.showToast("服务器错误");
                    }
                } else {
                    fragment.errorView.setVisibility(View.VISIBLE);
                    fragment.loading = false;
                }
                // Runs on every path past the stale check, so the grid reflects the clear even
                // when nothing was added.
                fragment.adapter.notifyDataSetChanged();
            }
        }

        /**
         * Posted after the pause for every fetcher, whether or not its reply was applied.
         */
        private static final class RefreshStopper implements Runnable {
            private final FavoritesFetcher fetcher;

            RefreshStopper(FavoritesFetcher fetcher) {
                this.fetcher = fetcher;
            }

            @Override
            public void run() {
                this.fetcher.fragment.refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * viewCreated: the views exist and no load has run since. pendingLoad: the page was made
     * visible and still waits for that load.
     */
    public boolean viewCreated;
    public boolean pendingLoad;

    /**
     * Called when this page is shown or hidden. It loads at once if the view is ready, and
     * otherwise leaves pendingLoad for onViewCreated. Hiding the page before its view is ready
     * cancels the waiting load.
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            pendingLoad = true;
            if(viewCreated){
                loadData(true);
                viewCreated = false;
                pendingLoad = false;
            }
        }else{
            pendingLoad = false;
        }
    }
}
