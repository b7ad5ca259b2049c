/*
 * Runs the main screen: a four-page pager tied to a bottom tab bar, a drawer holding MineFragment,
 * and an overlay for importing a video or opening the submission page. The upload button snapshots
 * and blurs the wallpaper area as the overlay's background. The overlay's video card starts a
 * picker, and its result is imported on a background thread behind a loading dialog.
 * requestStoragePermission stores a callback that is answered at once or later from
 * onRequestPermissionsResult. On creation, saved preferences and elapsed-time checks decide
 * whether to initialize the mediation ad SDK and show an ad, waiting for its config with a
 * 5-second timeout.
 */
package com.mimetia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.jpeng.jptabbar.JPTabBar;
import com.mimetia.R;
import com.mimetia.myapp;
import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.AdConfigCallback;
import com.gardelia.tools.AdTimeoutTask;
import com.gardelia.tools.PrivacyConfigImpl;
import com.gardelia.tools.XkAdSystemShower;
import com.gardelia.tools.VideoImportTask;
import com.gardelia.tools.ImportHelper;
import com.mimetia.ui.NoScrollViewPager;

import app.task.AdSystemPreferenceListener;
import app.task.PermissionRequestListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.adapter.TabPagerAdapter;

import app.model.SearchHistoryItem;

import app.feed.MineFragment;
import app.feed.PlaylistFragment;
import app.feed.ProfileFragment;
import app.feed.TabsFragment;
import app.feed.ToolsFragment;

import app.ui.ToastUtil;
import app.ui.LoadingDialog;

import jp.wasabeef.glide.transformations.BlurTransformation;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class IndexActivity extends AppCompatActivity {
    /**
     * Set by requestStoragePermission and read by onRequestPermissionsResult; each new request
     * replaces it, so only the latest caller hears the result.
     */
    public PermissionCallback permissionCallback;
    public DrawerLayout mainDrawerLayout;
    public MineFragment mineFragment;
    public JPTabBar tabBar;
    /**
     * Called with true once both storage permissions are held; onRequestPermissionsResult calls it
     * with false on denial.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }
    public LoadingDialog loadingDialog;
    public NoScrollViewPager viewPager;
    /**
     * Import overlay, shown by the upload button and hidden by a fade-out on tap or back, or at
     * once when an import starts.
     */
    public RelativeLayout overlayLayout;
    public AppCompatImageView blurImageView;
    public RelativeLayout wallpaperLayout;
    public CardView selectVideoCard;
    public CardView submitCard;
    public AppCompatImageButton uploadButton;
    public FrameLayout fragmentContainer;
    public TabsFragment homeFragment;
    public PlaylistFragment playlistFragment;
    public ToolsFragment widgetFragment;
    public ProfileFragment profileFragment;
    public final HashMap dataMap = new HashMap<>();

    /**
     * Collects whichever of READ and WRITE_EXTERNAL_STORAGE are not yet granted. With none
     * missing, the callback gets true before returning; otherwise a rationale dialog is shown and
     * the callback is answered only later, outside this method.
     */
    public final void requestStoragePermission(PermissionCallback callback) {
        // Stored first so the result can still reach the caller after the dialog path returns with
        // nothing granted.
        permissionCallback = callback;
        boolean hasPermission;
        final List<String> permissions = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // 检查写入存储权限
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 请求写入存储权限
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        
        // Example: READ granted and WRITE not gives a one-item list, so the dialog is shown.
        if(permissions.size() == 0) {
            hasPermission = true;
        } else {
            hasPermission = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
            builder.setMessage("为导出壁纸到本地，需要您授予本APP手机存储权限");
            // The authorize button hands this activity and the list of missing permissions to
            // PermissionRequestListener.
            DialogInterface.OnClickListener listener = new PermissionRequestListener(this, permissions);
            builder.setNegativeButton("授权", listener);
            DialogInterface.OnClickListener cancelListener = new IndexClickListener(this);
            builder.setNeutralButton("取消", cancelListener);
            DialogInterface.OnCancelListener onCancelListener = new IndexCancelListener(this);
            builder.setOnCancelListener(onCancelListener);
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        
        
        // On the dialog path hasPermission is false, so nothing is called here.
        if(hasPermission) {
            callback.onResult(true);
        }
        
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the video picker started with request code 1478 and returning result code 7616
        // starts an import; every other result goes to the superclass only.
        if(requestCode == 1478 && resultCode == 7616) {
             // The overlay is hidden at once, without the fade used elsewhere, and page 1 (the
             // playlist page) is shown before the import starts.
             overlayLayout.setVisibility(View.GONE);
             viewPager.setCurrentItem(1);
             loadingDialog.setMessage("导入中");
             loadingDialog.show();
             ImportHelper importHelper = new ImportHelper(this);
             // The picked video's path comes back in the "path" extra of the result intent.
             final String videoPath = data.getStringExtra("path");
             ImportHelper.ImportCallback callback = new ImportHelper.ImportCallback() {
                     @Override
                     public void onImportSuccess() {
                         loadingDialog.dismiss();
                         ToastUtil.showToast("导入成功");
                     }
                     @Override
                     public void onImportError(String message) {
                         loadingDialog.dismiss();
                         ToastUtil.showToast("导入失败，您的设备不支持该视频");
                     }   
                 };
                 // The import runs on its own thread so the UI thread stays free while the loading
                 // dialog is up; both callbacks close that dialog.
                 VideoImportTask task = new VideoImportTask(importHelper, videoPath, callback);
                 Thread importThread = new Thread(task);
                 importThread.start();
        }
    }
    
    @Override
    public final void onBackPressed() {
        // The back key first closes an open overlay; only when the overlay is already hidden does
        // it finish the activity.
        if(overlayLayout.getVisibility() == View.VISIBLE) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                       // AlphaAnimation does not keep its end state, so the view must be set to
                       // GONE here or the overlay would reappear fully opaque after the 200 ms
                       // fade.
                       overlayLayout.setVisibility(View.GONE);
                    }
                });
            overlayLayout.startAnimation(anim);
        } else {
        finish();
        }
    }
    
    @Override
    @SuppressLint("MissingInflatedId")
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The status bar becomes transparent with content laid out beneath it.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to apply, and the
        // light-status-bar flag draws dark icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.index_layout);
        tabBar = findViewById(R.id.tabBar);
        viewPager = findViewById(R.id.ViewPager);
        uploadButton = findViewById(R.id.uploadBtn);
        overlayLayout = findViewById(R.id.choose_accept_layout);
        blurImageView = findViewById(R.id.blurImageView);
        wallpaperLayout = findViewById(R.id.wallpaperBackgroundLayout);
        selectVideoCard = findViewById(R.id.select_video_card);
        fragmentContainer = findViewById(R.id.fragment_container);
        submitCard = findViewById(R.id.submit_info_card);
        loadingDialog = new LoadingDialog(this);
        mainDrawerLayout = findViewById(R.id.drawer_layout);
        // 设置背景透明
        mainDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // MineFragment fills the drawer's fragment_container and is replaced with a fresh instance
        // on every onCreate, including after recreation.
        mineFragment = new MineFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mineFragment).commit();
        //拦截所有点击
        fragmentContainer.setOnClickListener(new EmptyClickListener());
        //下面初始化tabbar和viewpager
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The order matches the four pages added to the adapter below.
        String[] titles = new String[]{"首页","播放列表","小组件","我的"};
        // 标题、图标：首次设置直接赋值，已生成的标签项逐个更新
        String[] currentTitles = tabBar.d;
        if (currentTitles == null) {
            tabBar.d = titles;
        } else if (currentTitles.length <= titles.length) {
            // The loop is bounded by the old length. With three existing titles, indices 0 to 2
            // are compared and the fourth comes only from the new array; only unequal titles are
            // rewritten.
            for (int i = 0; i < tabBar.d.length; i++) {
                if (!titles[i].equals(tabBar.d[i])) {
                    tabBar.g[i].setTitle(titles[i]);
                }
            }
            tabBar.d = titles;
        }
        int[] normalIcons = new int[]{R.drawable.ic_1508064,R.drawable.ic_1508080,R.drawable.ic_1508006,R.drawable.ic_1508262};
        int[] currentNormalIcons = tabBar.e;
        if (currentNormalIcons == null) {
            tabBar.e = normalIcons;
        } else if (currentNormalIcons.length <= normalIcons.length) {
            for (int i = 0; i < tabBar.e.length; i++) {
                // Unlike titles, icons are rewritten at every existing index without comparison.
                tabBar.g[i].setNormalIcon(normalIcons[i]);
            }
            tabBar.e = normalIcons;
        }
        int[] selectedIcons = new int[]{R.drawable.ic_1508065,R.drawable.ic_1508082,R.drawable.ic_1508012,R.drawable.ic_1508265};
        int[] currentSelectedIcons = tabBar.f;
        if (currentSelectedIcons == null) {
            tabBar.f = selectedIcons;
        } else if (currentSelectedIcons.length <= selectedIcons.length) {
            for (int i = 0; i < tabBar.f.length; i++) {
                tabBar.g[i].setSelectIcon(selectedIcons[i]);
            }
            tabBar.f = selectedIcons;
        }
        // tabBar.b() runs only when tabBar.g was never filled, after d, e and f already hold the
        // new arrays.
        if (tabBar.g == null) {
            tabBar.b();
        }
        // A fresh start builds all four page fragments.
        if(savedInstanceState == null) {
            homeFragment = new TabsFragment();
            playlistFragment = new PlaylistFragment();
            widgetFragment = new ToolsFragment();
            profileFragment = new ProfileFragment();
        } else {
            //处理重建
            homeFragment = (TabsFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":0");
            playlistFragment = (PlaylistFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":1");
            widgetFragment = (ToolsFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":2");
            profileFragment = (ProfileFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":3");
            //再次处理新建，防止ID变动
            if(homeFragment == null) {
                homeFragment = new TabsFragment();
            }
            if(playlistFragment == null) {
                playlistFragment = new PlaylistFragment();
            }
            if(widgetFragment == null) {
                widgetFragment = new ToolsFragment();
            }
            if(profileFragment == null) {
                profileFragment = new ProfileFragment();
            }
        }
        fragments.add(homeFragment);
        fragments.add(playlistFragment);
        fragments.add(widgetFragment);
        fragments.add(profileFragment);
        // Pages are added in positions 0 to 3, the same order as the tags queried above, so each
        // restored fragment returns to its own page.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(fragments.get(0),"首页");
        pagerAdapter.addFragment(fragments.get(1),"播放列表");
        pagerAdapter.addFragment(fragments.get(2),"小组件");
        pagerAdapter.addFragment(fragments.get(3),"我的");
        viewPager.setAdapter(pagerAdapter);
        tabBar.setContainer(viewPager);
        // Snapshots the window, blurs the crop as the overlay's background, then fades the overlay
        // in over 300 ms.
        uploadButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    RequestOptions options = new RequestOptions();
                    IndexActivity activity = IndexActivity.this;
                    RequestManager glide = Glide.with(activity);
                    View rootView = wallpaperLayout.getRootView();
                    rootView.buildDrawingCache();

                    Rect rect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(rect);

                    // The crop starts at the root's origin and takes wallpaperLayout's width and
                    // height. createBitmap throws if either is zero or exceeds the cached bitmap's
                    // size.
                    int width = wallpaperLayout.getWidth();
                    int height = wallpaperLayout.getHeight();
                    rootView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache(), 0, 0, width, height);
                    rootView.destroyDrawingCache();
                    // BlurTransformation(25, 3) blurs with radius 25 after downsampling by 3, so a
                    // 1080 by 1920 crop is blurred at 360 by 640 before blurImageView scales it
                    // up.
                    glide.asDrawable().load(bitmap).apply(options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(blurImageView);
                    // The overlay is made visible before the fade-in starts, because an animation
                    // on a GONE view is not drawn.
                    overlayLayout.setVisibility(View.VISIBLE);
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(300);
                    overlayLayout.startAnimation(anim);
                    anim.setAnimationListener(new EmptyAnimationListener());
                }
            });
        // Tapping the overlay outside its cards dismisses it with the same 200 ms fade-out as the
        // back key; the cards consume their own clicks.
        overlayLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(200);
                    anim.setAnimationListener(new Animation.AnimationListener(){
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                               overlayLayout.setVisibility(View.GONE);
                            }
                        });
                    overlayLayout.startAnimation(anim);
                }
            });
        // Opens the video picker; its answer returns through onActivityResult with request code
        // 1478.
        selectVideoCard.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(IndexActivity.this,VideoSelectActivity.class);
                    startActivityForResult(intent, 1478);
                }
            });
        // Opens the submission help page in WebViewActivity, passing its title and address as
        // string extras.
        submitCard.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                     Intent intent  = new Intent();
                     intent.setClass(IndexActivity.this, WebViewActivity.class);
                     intent.putExtra("标题名称", "我要投稿");
                     intent.putExtra("网页地址", "http://help.gardelia.example/up_help.html");
                     startActivity(intent);
                }
            });
            //下面处理广告服务
            final SharedPreferences adPrefs = getSharedPreferences("广告",MODE_PRIVATE);
            final SharedPreferences user = getSharedPreferences("用户",MODE_PRIVATE);
            // All five conditions must hold: ads enabled (default off), the user's show_ad flag
            // (default on), no creator_id stored, and both waits elapsed. Delays are stored in
            // seconds and times in milliseconds. With 首次延时 = 60 and consent time T, ads begin only
            // once now exceeds T + 60000 ms, and 延时 spaces ads from 上次广告时间 the same way; missing
            // values default to 0, which passes.
            if(adPrefs.getBoolean("开启广告",false) && user.getBoolean("show_ad",true) && user.getString("creator_id","").equals("") && ((System.currentTimeMillis()-adPrefs.getLong("首次延时",0)*1000) > adPrefs.getLong("同意时间",0)) && ((System.currentTimeMillis()-adPrefs.getLong("延时",0)*1000) > adPrefs.getLong("上次广告时间",0))) {
                XkAdSystemShower ad = new XkAdSystemShower();
                // The SearchHistoryItem carries the ad settings: query holds the app id, label the
                // placement id, and score the ad spacing, which defaults to 3.4.
                SearchHistoryItem adObject = new SearchHistoryItem();
                adObject.query = adPrefs.getString("appid","");
                adObject.label = adPrefs.getString("广告位id","");
                adObject.score = adPrefs.getFloat("广告间距",3.4f);
                AdSystemPreferenceListener listener = new AdSystemPreferenceListener(adPrefs);
                // The SDK config uses the stored app id, and its privacy settings come from
                // PrivacyConfigImpl.
                GMAdConfig config = new GMAdConfig.Builder().setAppId(adObject.query).setDebug(true)
                        .setAppName("示例应用").setPrivacyConfig(new PrivacyConfigImpl())
                        .setPangleOption(new GMPangleOption.Builder().setIsPaid(false).setTitleBarTheme(1)
                        .setAllowShowNotify(true).setAllowShowPageWhenScreenLock(true).setDirectDownloadNetworkType(4, 3)
                        .setNeedClearTaskReset().build()).build();
                // Cleared before either path below runs, so both the immediate load and the
                // delayed one start from a not-timed-out state.
                ad.timedOut = false;
                GMMediationAdSdk.initialize(myapp.getContext(), config);
                // If the SDK already has its config, the ad loads and shows at once in this
                // activity.
                if (GMMediationAdSdk.configLoadSuccess()) {
                    ad.loadAndShow(IndexActivity.this, adObject, listener);
                } else {
                    // 配置尚未加载完成：等待回调，同时5秒后触发超时任务
                    GMMediationAdSdk.registerConfigCallback(new AdConfigCallback(this, adObject, listener, ad));
                    ad.timeoutTask = new AdTimeoutTask(ad, listener);
                    new Timer().schedule(ad.timeoutTask, 5000L);
                }
            }
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1024 can report success; results for any other code fall through to
        // the denial toast and a false callback.
        if (requestCode == 1024) {
            // An empty grantResults array (an interrupted request) is reported as denied.
            boolean hasPermission = grantResults.length > 0;
            // One denied entry is enough: with READ granted and WRITE denied, the loop stops at
            // WRITE and the callback gets false.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    hasPermission = false;
                    break;
                }
            }
            if (hasPermission) {
                // permissionCallback stays null until requestStoragePermission has run, hence the
                // null checks here and below.
                if (permissionCallback != null) {
                    permissionCallback.onResult(true);
                }
                return;
            }
        }
        ToastUtil.showToast("为确保正常导出壁纸，请您授予本app存储权限");
        if (permissionCallback != null) {
            permissionCallback.onResult(false);
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().beginTransaction().remove(mineFragment);
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        // Called each time the activity stops, after the superclass has handled onStop.
        ActivityStateHelper.reportExposures(this);
    }
}
