/*
 * Shows one ranking's detail list: the title comes from the "标题名称" extra, the back button
 * finishes, and a WorkListFragment is added to the main container only on first creation.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;

import app.feed.WorkListFragment;

public class RankingInfoActivity extends AppCompatActivity {

    public AppCompatImageButton backButton;
    public WorkListFragment fragment;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.layout_rankinfo);

        backButton = findViewById(R.id.layout_rankinfo_back);
        AppCompatTextView title = findViewById(R.id.layout_rankinfo_title);
        // A missing extra gives null, which the text view shows as empty.
        title.setText(getIntent().getStringExtra("标题名称"));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                RankingInfoActivity.this.finish();
            }
        });
        if (savedInstanceState != null) {
            // On recreate the restored list fragment stays; adding another would show it twice.
            fragment = (WorkListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_rankinfo_main);
            return;
        }
        // The fragment is configured only through its arguments: the request type, an upload type
        // of "name" with the ranking title as its content, and two more keys set to empty strings.
        fragment = new WorkListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("类型", "排行榜:获取排行详情列表");
        bundle.putString("上传类型", "name");
        bundle.putString("上传内容", getIntent().getStringExtra("标题名称"));
        bundle.putString("禁止懒加载", "");
        bundle.putString("禁止动态加载", "");
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_rankinfo_main, fragment).commit();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
