/*
 * Admin hub screen: each row in the layout opens one management screen, and one row instead runs
 * an initialization task after confirmation. All views are looked up in onCreate before any
 * listener is attached, and the toolbar's up arrow finishes the screen. The initialization path
 * shares progressHelper between the confirm listener and InitStarskyTask, which runs on its own
 * thread.
 */
package com.mimetia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.InitStarskyTask;

import app.ui.LoadingDialog;

public class ManageActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public RelativeLayout tagLayout;
    public RelativeLayout configLayout;
    public RelativeLayout creatorAddLayout;
    public RelativeLayout findIndexLayout;
    public RelativeLayout apkLayout;
    public RelativeLayout initLayout;
    public RelativeLayout offlineWallpaperLayout;
    public RelativeLayout banWallpaperLayout;
    public RelativeLayout offlineCreatorLayout;
    public RelativeLayout runInfoLayout;
    public RelativeLayout logOffLayout;
    /**
     * Created at the end of onCreate; click handlers can only fire after onCreate returns, so it
     * is set before the confirm button can use it.
     */
    public LoadingDialog progressHelper;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 浅色状态栏（深色图标）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_manage);
        // Each lookup assumes activity_manage holds the id; a missing one leaves the field null,
        // and the matching setOnClickListener call then throws.
        toolbar = findViewById(R.id.toolbar);
        tagLayout = findViewById(R.id.tag_layout);
        findIndexLayout = findViewById(R.id.find_index_layout);
        apkLayout = findViewById(R.id.apk_layout);
        runInfoLayout = findViewById(R.id.run_info_layout);
        offlineWallpaperLayout = findViewById(R.id.offline_wallpaper_layout);
        banWallpaperLayout = findViewById(R.id.ban_wallpaper_layout);
        offlineCreatorLayout = findViewById(R.id.offline_creator_layout);
        initLayout = findViewById(R.id.init_layout);
        configLayout = findViewById(R.id.config_layout);
        creatorAddLayout = findViewById(R.id.creator_add_layout);
        logOffLayout = findViewById(R.id.log_off_layout);
        // Must come before getSupportActionBar, which otherwise returns null, so the next two
        // calls would throw.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("管理");
        // Shows the up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each navigation row builds an explicit intent for one target screen and keeps this
        // screen on the back stack.
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageTagActivity.class);
                startActivity(intent);
            }
        });
        findIndexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageFindIndexActivity.class);
                startActivity(intent);
            }
        });
        apkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageApkActivity.class);
                startActivity(intent);
            }
        });
        offlineWallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageOfflineWallpaperActivity.class);
                startActivity(intent);
            }
        });
        banWallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageBanWallpaperActivity.class);
                startActivity(intent);
            }
        });
        offlineCreatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageOfflineCreatorActivity.class);
                startActivity(intent);
            }
        });
        runInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageRunInfoActivity.class);
                startActivity(intent);
            }
        });
        initLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Initialization waits behind a confirm dialog because it starts at once when
                // accepted.
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageActivity.this);
                builder.setMessage("确定要初始化吗?");
                // Confirm sits in the negative button slot and cancel in the neutral slot; the
                // slots set where the buttons are placed in the dialog, not what they do.
                builder.setNegativeButton("确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog is shown before the worker starts, so progress is
                        // visible while InitStarskyTask runs off the UI thread.
                        ManageActivity.this.progressHelper.setMessage("初始化中");
                        progressHelper.show();
                        // A new thread is started for each confirm, so confirming twice starts two
                        // tasks.
                        new Thread(new InitStarskyTask(ManageActivity.this)).start();
                    }
                });
                // Cancel only closes the dialog, and progressHelper stays hidden.
                builder.setNeutralButton("取消",new CancelClickListener());
                // The dialog is built anew on every tap of the row.
                builder.create().show();
            }
        });
        configLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, ManageConfigActivity.class);
                startActivity(intent);
            }
        });
        creatorAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, CreatorAddActivity.class);
                startActivity(intent);
            }
        });
        logOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ManageActivity.this, UserLogOffActivity.class);
                startActivity(intent);
            }
        });
        // Built once here and reused for every initialization run.
        progressHelper = new LoadingDialog(ManageActivity.this);
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to whichever screen started this one.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
