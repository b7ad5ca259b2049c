/*
 * Shows a pull-to-refresh list backed by WallpaperAdapter, with a dismissible tip banner whose
 * closed state is remembered in SharedPreferences. onCreate binds the views and sets the tip's
 * visibility from the stored flag. It then wires the tip, refresh and back handlers, attaches the
 * RecyclerView to the items list, and starts a CreatorCenterLoader on a new thread. The same load
 * starts on first open and on each pull-down, each time with the refresh spinner shown and the
 * separate loading view hidden.
 */
package com.mimetia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.adapter.WallpaperAdapter;
import app.task.CreatorCenterLoader;

import java.util.ArrayList;

public class CreatorCenterActivity extends AppCompatActivity {
    public AppCompatImageButton back_button;
    public RecyclerView recycler_view;
    public LinearLayoutManager layout_manager;
    public SwipeRefreshLayout refresh_layout;
    public ArrayList items;
    public WallpaperAdapter adapter;

    public LinearLayout loading;
    public RelativeLayout tip_layout;
    public AppCompatImageView close_tip_button;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_creator_center);
        back_button = findViewById(R.id.back_button);
        recycler_view = findViewById(R.id.recycler_view);
        refresh_layout = findViewById(R.id.refresh_layout);
        loading = findViewById(R.id.loading);
        tip_layout = findViewById(R.id.tip_layout);
        close_tip_button = findViewById(R.id.close_tip_button);
        //是否显示提示
        SharedPreferences preferences = getSharedPreferences("用户",Activity.MODE_PRIVATE);
        // The tip stays hidden only after the close button has stored true under this key; a
        // missing key reads as false, so a first visit shows the tip.
        if(preferences.getBoolean("创作中心提示关闭",false)){
            tip_layout.setVisibility(View.GONE);
        }else{
            tip_layout.setVisibility(View.VISIBLE);
        }
        refresh_layout.setColorSchemeColors(Color.parseColor("#6B88F8"));
        //关闭提示按钮被点击
        close_tip_button.setOnClickListener(v -> {
            tip_layout.setVisibility(View.GONE);
            SharedPreferences sharedPreferences = getSharedPreferences("用户",Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply() writes asynchronously; the banner is already hidden here, so the stored flag
            // only affects later visits.
            editor.putBoolean("创作中心提示关闭",true).apply();
        });
        //下拉刷新
        refresh_layout.setOnRefreshListener(() -> {
            loading.setVisibility(View.GONE);
            refresh_layout.setRefreshing(true);
            // Each pull starts its own loader thread, given this activity.
            new Thread(new CreatorCenterLoader(CreatorCenterActivity.this)).start();
        });
        //列表
        items = new ArrayList();
        layout_manager = new LinearLayoutManager(this);
        // The adapter is built over the items field itself, so the list shows whatever this
        // ArrayList holds.
        adapter = new WallpaperAdapter(CreatorCenterActivity.this,items);
        recycler_view.setLayoutManager(layout_manager);
        recycler_view.setAdapter(adapter);
        //返回按钮被点击
        back_button.setOnClickListener(v -> {this.finish();});
        //发送请求
        loading.setVisibility(View.GONE);
        refresh_layout.setRefreshing(true);
        // The initial load starts only after the adapter is attached, and the refresh spinner
        // stands in for the loading view.
        new Thread(new CreatorCenterLoader(CreatorCenterActivity.this)).start();
    }
}
