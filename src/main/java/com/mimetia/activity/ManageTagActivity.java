/*
 * Shows the server's tag list in a three-column staggered grid and lets the user start adding a
 * tag from a toolbar menu item. loadTags sets the loading flag and starts a TagLoader thread. That
 * thread fetches the list, posts TagListUpdater to the UI thread to refill tags and notify the
 * adapter, waits 800 ms, then posts RefreshEndTask to clear the flag and the refresh spinner. The
 * loading flag is the only guard against overlapping fetches, and it is read and written only on
 * the UI thread.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

import app.task.TagAddClickListener;

import app.adapter.TagListAdapter;

import app.model.WallpaperTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageTagActivity extends AppCompatActivity {

    /**
     * Backing list shared with the adapter; it is refilled in place and never reassigned after
     * onCreate, so the adapter keeps seeing the current entries.
     */
    public ArrayList tags;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public TagListAdapter adapter;
    /**
     * True from the moment loadTags starts a fetch until RefreshEndTask runs, so pulls and calls
     * made in between are ignored.
     */
    public boolean loading = false;
    public AlertDialog dialog;

    /**
     * Runs on a worker thread and makes only the network call here; every change to the activity's
     * list or views is posted back with runOnUiThread.
     */
    public static final class TagLoader implements Runnable {
        public final ManageTagActivity activity;

        public TagLoader(ManageTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            final String response = ApiClient.requestWithRetry(ApiClient.buildBaseRequest(activity, "管理标签:获取标签列表").toString());
            activity.runOnUiThread(new TagListUpdater(this, response));
            // The pause keeps the spinner and the loading flag up for 800 ms after the result is
            // posted, so no new refresh can start in that window; an interrupt only shortens it.
            try {
                Thread.sleep(800L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(new RefreshEndTask(this));
        }

        public static final class RefreshEndTask implements Runnable {
            public final TagLoader loader;

            public RefreshEndTask(TagLoader loader) {
                this.loader = loader;
            }

            @Override
            public final void run() {
                ManageTagActivity activity = this.loader.activity;
                activity.loading = false;
                activity.refreshLayout.setRefreshing(false);
            }
        }

        /**
         * A response equal to "httpErr", or a "状态码" other than 200, returns early and leaves the
         * current list and grid untouched; a JSON error caught partway keeps whatever entries were
         * added before it.
         */
        public static final class TagListUpdater implements Runnable {
            public final TagLoader loader;
            public final String response;

            public TagListUpdater(TagLoader loader, String response) {
                this.loader = loader;
                this.response = response;
            }

            @Override
            public final void run() {
                if (response.equals("httpErr")) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("状态码") != 200) {
                        return;
                    }
                    loader.activity.tags.clear();
                    JSONArray jsonArr = json.optJSONArray("数据");
                    // Each array object becomes one WallpaperTag: id and name map by name, icon
                    // comes from "info", color from "describes" and weight from "weight"; a
                    // missing string becomes the text "null" and a missing weight becomes 0.
                    for (int i = 0; i < jsonArr.length(); i++) {
                        WallpaperTag wallpaperTag = new WallpaperTag();
                        wallpaperTag.id = jsonArr.getJSONObject(i).optString("id", "null");
                        wallpaperTag.name = jsonArr.getJSONObject(i).optString("name", "null");
                        wallpaperTag.icon = jsonArr.getJSONObject(i).optString("info", "null");
                        wallpaperTag.color = jsonArr.getJSONObject(i).optString("describes", "null");
                        wallpaperTag.weight = jsonArr.getJSONObject(i).optInt("weight", 0);
                        loader.activity.tags.add(wallpaperTag);
                    }
                    loader.activity.adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from onCreate and from the pull-to-refresh listener; while a fetch is running it
     * returns without doing anything.
     */
    public final void loadTags() {
        if (!loading) {
            loading = true;
            refreshLayout.setRefreshing(true);
            new Thread(new TagLoader(this)).start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        loading = false;
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.layout_managetag);
        setSupportActionBar((Toolbar) findViewById(R.id.layout_tag_tool_bar));
        getSupportActionBar().setTitle("标签管理");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.layout_tag_recyclerview);
        refreshLayout = findViewById(R.id.layout_tag_swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                ManageTagActivity.this.loadTags();
            }
        });
        // The list must exist before the adapter is built around it, and loadTags runs last
        // because the loader's callbacks use refreshLayout, tags and adapter.
        tags = new ArrayList();
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TagListAdapter(this, tags);
        recyclerView.setAdapter(adapter);
        loadTags();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected matches to open the add dialog.
        menu.add(0, 1, 1, "添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case 1:
                // The field lookups come after show(), since the dialog's layout is only inflated
                // then and the lookups would return null before it.
                dialog = new AlertDialog.Builder(this).setView(R.layout.layout_tagedit).create();
                dialog.show();
                AppCompatEditText title = dialog.findViewById(R.id.layout_tagedit_title);
                AppCompatEditText describes = dialog.findViewById(R.id.layout_tagedit_describes);
                AppCompatEditText weight = dialog.findViewById(R.id.layout_tagedit_weight);
                AppCompatEditText level = dialog.findViewById(R.id.layout_tagedit_level);
                ((AppCompatButton) dialog.findViewById(R.id.layout_tagedit_commit)).setOnClickListener(new TagAddClickListener(this, title, level, weight, describes));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
