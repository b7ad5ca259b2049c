/*
 * Shows the user's browsing history as a single WallpaperFragment inside fragment_log_layout, with
 * a back button that simply finishes the activity. The fragment is created and added only on a
 * first launch; after recreation, the restored instance is looked up instead.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.mimetia.R;

import app.feed.WallpaperFragment;

public class SeeLogActivity extends AppCompatActivity {

    public WallpaperFragment logFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_seelog);//加载布局
        //返回按钮
        AppCompatImageButton backButton = findViewById(R.id.see_log_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState != null) {
            // On recreate the restored history fragment stays; adding another would show it twice.
            logFragment = (WallpaperFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_log_layout);
            return;
        }
        // The arguments select the history feed type and add two more keys with empty values for
        // the fragment to read.
        logFragment = new WallpaperFragment();
        Bundle bundle = new Bundle();
        bundle.putString("类型","壁纸:获取浏览记录");
        bundle.putString("禁止曝光上传","");
        bundle.putString("禁止懒加载","");
        logFragment.setArguments(bundle);
        // commit() schedules the add asynchronously, so logFragment is not yet attached when
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_log_layout,logFragment).commit();//创建视频碎片
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
