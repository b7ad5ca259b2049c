/*
 * Shows blocked wallpapers in a three-column staggered grid with pull to refresh. The first load
 * starts in onCreate and later loads start on swipe. Each load is a ManageBanWallpaperLoader on a
 * new thread, and the loading flag lets only one start at a time. wallpaperList is the same list
 * object handed to CoverAdapter.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.task.ManageBanWallpaperLoader;

import app.adapter.CoverAdapter;

import java.util.ArrayList;

public class ManageBanWallpaperActivity extends AppCompatActivity{
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public CoverAdapter adapter;
    /**
     * Set true when a load starts; while it stays true, swipes start nothing.
     */
    public boolean loading = false;
    /**
     * Raw type, so the compiler checks no element type.
     */
    public ArrayList wallpaperList;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 浅色状态栏（深色图标）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_manage_ban_wallpaper);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("已屏蔽壁纸管理");
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same guard as the first load at the end of onCreate.
                if (!loading) {
                    loading = true;
                    refreshLayout.setRefreshing(true);
                    new Thread(new ManageBanWallpaperLoader(ManageBanWallpaperActivity.this)).start();
                }
            }
        });
        wallpaperList = new ArrayList<>();
        // Three columns scrolling vertically, so items in each column may differ in height.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoverAdapter(ManageBanWallpaperActivity.this, wallpaperList);
        recyclerView.setAdapter(adapter);
        // loading is false on a new instance, so this branch always runs on create and shows the
        // spinner by hand.
        if (!loading) {
            loading = true;
            refreshLayout.setRefreshing(true);
            new Thread(new ManageBanWallpaperLoader(ManageBanWallpaperActivity.this)).start();
        }
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
