/*
 * Shows a creator's profile page: a header with name, sign, follower count and avatar, plus two
 * tabs of the creator's wallpapers. The author id arrives as an intent extra and is passed to both
 * WallpaperFragments, while a CreatorInfoLoadTask on a background thread fills the header. Follow
 * and unfollow run as separate tasks, each guarded by a boolean flag. The profile reloads on
 * create, when CreatorEditActivity returns code 159, and on the first resume after a local
 * "用户信息刷新" broadcast. Collapsing the app bar switches the toolbar between transparent and a solid
 * color with the title shown.
 */
package com.mimetia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.mimetia.R;
import com.gardelia.tools.ActivityStateHelper;

import app.adapter.TabPagerAdapter;
import app.feed.WallpaperFragment;
import app.task.CreatorInfoLoadTask;
import app.task.FollowCreatorTask;
import app.task.UnfollowCreatorTask;

public class CreatorInfoActivity extends AppCompatActivity {
    public AppCompatImageButton back_button;
    public ViewPager view_pager;
    public XTabLayout tab_layout;
    public WallpaperFragment hottest_fragment,latest_fragment;
    public Toolbar toolbar;
    public AppBarLayout app_bar;

    public String uid;
    public AppCompatTextView title_text,name_text,sign_text,follow_button,followers_text;
    /**
     * Records which toolbar state is applied, so the offset listener changes views only when the
     * threshold is crossed, not on every scroll frame.
     */
    public boolean title_shown=false;
    public RelativeLayout bilibili_link;
    public AppCompatImageView avatar;
    /**
     * Decides whether a tap on the button unfollows or follows; true means the current user
     * follows this creator.
     */
    public boolean follow_or_not=false;

    /**
     * Set before a follow or unfollow task starts; while a flag is true, further taps for that
     * same action start no second task.
     */
    public boolean add_follow_loading =false;
    public boolean remove_follow_loading =false;

    /**
     * Set by the broadcast receiver and consumed by onResume, so a broadcast received while this
     * page is hidden causes one reload when it returns.
     */
    public boolean need_refresh=false;
    public int fans_count=0;      //粉丝数
    public int work_count=0;      //作品数
    public int heat_count=0;      //热度

    @Override
    public final void onCreate(Bundle bundle) {
        add_follow_loading =false;
        title_shown=false;
        remove_follow_loading =false;
        need_refresh=false;
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(0xfffafafa);
        setContentView(R.layout.activity_creator_info);
        //绑定
        app_bar = findViewById(R.id.app_bar);
        name_text = findViewById(R.id.name_text);
        sign_text = findViewById(R.id.sign_text);
        title_text = findViewById(R.id.title_text);
        toolbar = findViewById(R.id.toolbar);
        back_button = findViewById(R.id.back_button);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);
        follow_button = findViewById(R.id.follow_button);
        avatar = findViewById(R.id.avatar);
        followers_text = findViewById(R.id.followers_text);
        bilibili_link = findViewById(R.id.bilibili_link);
        title_text.setVisibility(View.INVISIBLE);
        bilibili_link.setVisibility(View.GONE);
        //返回按钮被点击
        back_button.setOnClickListener(v -> {
            this.finish();
        });
        //关注按钮被点击
        follow_button.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences("用户",Activity.MODE_PRIVATE);
            // A missing or empty token means no login, and the tap opens the login screen instead
            // of following.
            if(sharedPreferences.getString("token","").equals("")){
                Intent jumpIntent = new Intent();
                jumpIntent.setClass(CreatorInfoActivity.this, LoginOrSignActivity.class);
                startActivity(jumpIntent);
            }else{
                // follow_or_not picks the direction, and each direction has its own in-flight
                // flag, so the guard only blocks repeats of the same action.
                if(follow_or_not){
                    if (!remove_follow_loading) {
                        remove_follow_loading =true;
                        new Thread(new UnfollowCreatorTask(CreatorInfoActivity.this)).start();
                    }
                }else{
                    if (!add_follow_loading) {
                        add_follow_loading = true;
                        new Thread(new FollowCreatorTask(CreatorInfoActivity.this)).start();
                    }
                }
            }
        });
        //如果登录的创作者账号，则长按头像跳转到创作者编辑页面
        SharedPreferences sharedPreferences = getSharedPreferences("用户",Activity.MODE_PRIVATE);
        // The long-press is attached only when a token exists and the stored type is above 0;
        // otherwise a long-press on the avatar does nothing here.
        if(!sharedPreferences.getString("token","").equals("") && sharedPreferences.getInt("type",0) > 0){
            avatar.setOnLongClickListener(v ->{
                Intent jumpIntent = new Intent();
                jumpIntent.setClass(CreatorInfoActivity.this, CreatorEditActivity.class);
                jumpIntent.putExtra("作者id",getIntent().getStringExtra("作者id"));
                // Request code 758 pairs with the check in onActivityResult that reloads the
                // profile.
                startActivityForResult(jumpIntent,758);
                return true;
            });
        }
        //用户信息栏滑动
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scroll_range = appBarLayout.getTotalScrollRange();
                // verticalOffset is zero or negative, hence the negation. The collapse threshold
                // is range/1.2, about 83% of the range: with a total scroll range of 600 px, the
                // title appears once the bar has moved more than 500 px up.
                if (-verticalOffset > scroll_range/1.2) {
                    //折叠时显示标题
                    if (!title_shown) {
                        title_shown=true;
                        title_text.setVisibility(View.VISIBLE);
                        // The solid toolbar color is the same 0xfffafafa set on the status bar in
                        // onCreate.
                        toolbar.setBackgroundColor(0xfffafafa);
                    }

                } else {
                    //展开时隐藏标题
                    if (title_shown) {
                        title_shown=false;
                        title_text.setVisibility(View.INVISIBLE);
                        // Alpha 0 makes the toolbar fully transparent, so the expanded header
                        // shows through it.
                        toolbar.setBackgroundColor(0x00000000);
                    }
                }
            }
        });
        //bilibili图标点击
        bilibili_link.setOnClickListener(v ->{
            // The address is built from uid when the link is clicked; the link itself starts GONE
            // in onCreate.
            Uri uri = Uri.parse("https://space.bilibili.com/" + uid);
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        });
        //加载作者信息
        new Thread(new CreatorInfoLoadTask(CreatorInfoActivity.this)).start();
        //填充pagerView
        hottest_fragment=(WallpaperFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        if(hottest_fragment==null){
            hottest_fragment = new WallpaperFragment();
            Bundle arguments = new Bundle();
            // The type key selects the hottest list, and the upload type/value pair carries the
            // author id from the intent.
            arguments.putString("类型","作者:获取最热壁纸");
            arguments.putString("上传类型","作者id");
            arguments.putString("上传内容",getIntent().getStringExtra("作者id"));
            hottest_fragment.setArguments(arguments);
        }
        latest_fragment=(WallpaperFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        if(latest_fragment==null){
            latest_fragment = new WallpaperFragment();
            Bundle arguments = new Bundle();
            arguments.putString("类型","作者:获取最新壁纸");
            arguments.putString("上传类型","作者id");
            arguments.putString("上传内容",getIntent().getStringExtra("作者id"));
            latest_fragment.setArguments(arguments);
        }
        // Tab order follows add order: position 0 is the hottest list and position 1 the latest,
        // matching the tags looked up above.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment( hottest_fragment, "最热");
        adapter.addFragment( latest_fragment, "最新");
        view_pager.setAdapter(adapter);
        tab_layout.setupWithViewPager(view_pager);
        //本地广播接收器
        refresh_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only marks the need; the reload waits for onResume so it does not run while the
                // page is hidden.
                need_refresh=true;
            }
        };
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(refresh_receiver, new IntentFilter("用户信息刷新"));
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must use this same
     * instance.
     */
    public BroadcastReceiver refresh_receiver;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(refresh_receiver);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen answers request 758 with result code 159; any other
        // result leaves the header as it is.
        if (requestCode == 758 && resultCode == 159) {
            new Thread(new CreatorInfoLoadTask(CreatorInfoActivity.this)).start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clearing the flag before starting the task means several broadcasts before one resume
        // cause a single reload.
        if(need_refresh){
            need_refresh=false;
            new Thread(new CreatorInfoLoadTask(CreatorInfoActivity.this)).start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Passes this activity to ActivityStateHelper.reportExposures on every pause.
        ActivityStateHelper.reportExposures(this);
    }
}
