/*
 * Shows one wallpaper's details and previews its video. The video plays either from a downloaded
 * copy in app storage or from a proxied online stream, drawn into a GL texture on a GLSurfaceView.
 * onCreate wires every control, binds any local copy at once, and always starts
 * WallpaperDetailLoader on a background thread; startPlayback waits for the GL ready callback to
 * set textureReady before it builds the player on the UI thread. The string fields downloadState
 * and panelState act as state machines, and the click handlers, onBackPressed, onPause, onResume
 * and onTouchEvent all branch on them. Brightness, offset, zoom and background colour are stored
 * per wallpaper in preferences named with the wallpaper id, while volume and the magnet switch are
 * global, and editing the wallpaper now playing raises the 设置变更 flag.
 */
package com.mimetia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mimetia.R;
import com.mimetia.myapp;
import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.DisplayUtils;
import com.gardelia.tools.ExposureTracker;
import com.gardelia.tools.MediaUtils;
import com.gardelia.tools.VideoReadyListener;
import com.gardelia.tools.wallpaper_start;
import com.mimetia.ui.LineView;
import com.mimetia.ui.VerticalSeekBar;
import com.mimetia.ui.bqViewGroup;

import app.adapter.ResolutionAdapter;
import app.adapter.WallpaperListAdapter;
import com.liulishuo.okdownload.DownloadTask;
import app.model.FeatureFlag;
import app.model.ProgressRecord;
import app.model.Wallpaper;
import app.model.WallpaperTag;
import app.task.VideoFollowRunnable;
import app.task.VideoSheetCancelClickListener;
import app.task.VideoUnfollowRunnable;
import app.task.GardeLiaCancelListener;
import app.task.GardeLiaSheetListener;
import app.task.WallpaperDetailLoader;
import app.task.WallpaperDownloadTask;
import app.task.WallpaperFavoriteAddTask;
import app.task.WallpaperFavoriteRemoveTask;
import app.task.WallpaperSelectionListener;
import app.ui.GLExternalTexture;
import app.ui.MoveController;
import app.ui.MoveLoopTask;
import app.ui.TagClickableSpan;
import app.ui.ToastUtil;
import app.timeout.FileUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fields are public, and the task, listener and adapter classes used below are each constructed
 * with this activity.
 */
public class GardeLiaInfoActivity extends  AppCompatActivity {
    public LinearLayout resolutionLayout;
    public LinearLayout movePanel;
    public RelativeLayout soundAdjustmentLayout;
    public RelativeLayout basicLayout;
    public RelativeLayout actionPanel;
    public RelativeLayout brightnessAdjustmentLayout;
    public AppCompatImageButton backButton;
    public AppCompatImageButton deleteButton;
    public AppCompatImageButton shareButton;
    public VerticalSeekBar volumeSeekBar;
    public VerticalSeekBar brightnessSeekBar;
    public GLSurfaceView glSurfaceView;
    public AlertDialog colorDialog;
    public BottomSheetBehavior bottomSheetBehavior;
    public ImageView sheetCancel; //底部弹出框关闭按钮
    public RecyclerView wallpaperSheetList;
    public RelativeLayout overlayLayout;
    public LineView lineView;
    public GLExternalTexture externalTexture;
    public IjkMediaPlayer mediaPlayer;
    /**
     * Handed to ResolutionAdapter each time the resolution sheet opens, so it must be set before
     * resolutionLayout is tapped.
     */
    public ArrayList resolutionList;
    /**
     * Null until onCreate parses a local info.json or another class sets it. The brightness, move
     * and colour handlers read mWallpaper.id without a null check. Their icons are made visible
     * only by showDownloadedState, which itself reads mWallpaper.
     */
    public Wallpaper mWallpaper;
    /**
     * Registered in onCreate for the local action 用户信息刷新 and unregistered in onDestroy; its only
     * effect is to set needReload for the next onResume.
     */
    public BroadcastReceiver receiver;
    /**
     * When non-null, onPause cancels it, clears downloading and deletes the cache file
     * download.ing.
     */
    public DownloadTask downloadTask;
    /**
     * Replaced with a new instance on every tap of the move icon. Its thread field holds the
     * MoveLoopTask worker, which the exit icon and onBackPressed interrupt.
     */
    public MoveController moveController;
    public AppCompatImageView avatarImage; //头像
    public AppCompatImageView coverImage;
    public AppCompatImageView downloadIcon;
    public AppCompatImageView likeIcon; //点赞按钮
    public AppCompatImageView soundIcon; //声音图标
    public AppCompatImageView statusIcon;
    public AppCompatImageView brightnessIcon;
    public AppCompatImageView moveIcon;
    public AppCompatImageView resetIcon;
    public AppCompatImageView magnetIcon;
    public AppCompatImageView colorIcon;
    public AppCompatImageView exitMoveIcon;
    /**
     * Blocks a second follow thread while one is running; unfollow uses the separate
     * cancelInProgress flag, so one of each can run at once.
     */
    public boolean followInProgress;
    public AppCompatImageView swipeHintIcon;
    public boolean cancelInProgress;
    /** True while a download of this wallpaper runs; a second tap on the panel cancels it. */
    public boolean downloading;
    public AppCompatTextView authorText; //作者昵称
    public AppCompatTextView descriptionText; //描述信息控件
    public AppCompatTextView resolutionText;
    /**
     * Y of the ACTION_DOWN that began the current gesture; the swipe thresholds measure from here.
     */
    public float startScrollY;
    public AppCompatTextView followText; //关注按钮
    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the movement since the last one
     * to the sheet's peek height.
     */
    public float lastScrollY;
    public AppCompatTextView dateText;
    /**
     * Display height in pixels, read once in onCreate. It sets the sheet height (85%) and the
     * swipe thresholds in onTouchEvent, and it is not updated if the window later changes size.
     */
    public int screenHeight;
    public AppCompatTextView sizeText; //文件大小
    public int aspectKey; //以画面宽高比区分偏移与缩放配置
    public AppCompatTextView volumeText;
    public AppCompatTextView soundHintText;
    public AppCompatTextView actionText;
    public AppCompatTextView brightnessText;
    public AppCompatTextView emptyText;
    public LinearLayout sheetLayout;
	/**
	 * Swatch colours for the background colour dialog, shown in this order and each parsed with
	 * Color.parseColor. The first entry equals the default clear colour 0xff1a1a26 that
	 * startPlayback falls back to.
	 */
	public final String[] colorPalette = new String[]{"#1A1A26","#000000","#333333","#555555","#777777","#999999", "#142334","#481e1c","#753117","#945833","#e3bd8d","#f8b37f", "#134857","#5d3131","#606332","#55bb8a","#1ba784","#b0d5df", "#125b9e","#2376b7","#869d9d","#f8c387","#d2b116","#fecc11", "#5ca3e1","#4dbeee","#9992ff","#8be4e0","#d67e7d","#ff5c91", "#C9FFFC","#d0deaa","#eFeCd6","#f3f1e1","#B8FFEA","#ddEBdd"};
    /**
     * Wallpapers for the swipe-up grid. onTouchEvent reads it only when it first builds the grid,
     * and onResume clears it before a reload.
     */
    public final ArrayList gridItems=new ArrayList();
    /**
     * Set by surfaceChanged; they stay zero until the surface is first laid out, which makes
     * updateVideoScale return early.
     */
    public int surfaceWidth=0;
    public int surfaceHeight=0;
    /**
     * Set from the player's reported size; zero until the first size change arrives.
     */
    public int videoWidth=0;
    public int videoHeight=0;
    /**
     * Blocks a second favourite thread while one is running; no line in this class clears it.
     */
    public boolean likeInProgress=false;
    /**
     * Blocks a second download thread for repeated taps on the action panel.
     */
    public boolean downloadInProgress=false;
    public boolean resolutionSheetOpen=false;
    /**
     * Set by the 用户信息刷新 broadcast or by an edit result of 792. onResume consumes it by clearing
     * gridItems and re-running the detail loader.
     */
    public boolean needReload=false;
    /**
     * True once the swipe-up grid has been built or found empty, so onTouchEvent does the setup
     * only once per activity.
     */
    public boolean mGridViewDataLoaded=false;
    /**
     * Set in onPause so that onResume restarts playback only after a real pause, not on the first
     * resume after onCreate.
     */
    public boolean wasPaused=false;
    /**
     * Set on the UI thread once the GL surface reports ready; the worker thread in startPlayback
     * polls it every 10 ms.
     */
    public boolean textureReady=false;
    public boolean dataLoaded=false;
    /**
     * In this class it holds either 网络未下载 (online preview) or 网络已下载 (local copy). The click, pause
     * and resume paths compare against these exact strings, and any other value matches none of
     * their branches.
     */
    public String downloadState="网络未下载";
    /**
     * One of 基本, 亮度, 音量 or 移动. Any value but 基本 means a sub-panel has replaced basicLayout.
     * onBackPressed returns to 基本 from each sub-panel, and onPause calls it to do so.
     */
    public String panelState="基本";

    /**
     * Builds the screen in a fixed order: window flags, view lookups, GL setup, every listener,
     * the initial sound icon, then either the downloaded or the online state, and last the detail
     * load.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Resets the flags so a new instance begins with no grid built, no texture ready and no
        // like or download in progress.
        mGridViewDataLoaded=false;
        textureReady=false;
        dataLoaded=false;
        likeInProgress=false;
        downloadInProgress=false;

        screenHeight= getWindowManager().getDefaultDisplay().getHeight();

        Window window = getWindow();
        // Clearing the translucent flags and setting the layout flags lets content draw beneath
        // the status and navigation bars. The bars stay visible but are painted transparent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the setStatusBarColor and
        // setNavigationBarColor calls below have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Only on API 28 and above is layoutInDisplayCutoutMode set. Changing the attribute object
        // alone does nothing until setAttributes is called again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

		// The findViewById calls below depend on this layout being set first.
		setContentView(R.layout.activity_gardelia_info);

		coverImage = findViewById(R.id.cover_image);
		sheetLayout = findViewById(R.id.sheet_layout);
		sheetCancel = findViewById(R.id.sheet_cancel);
		wallpaperSheetList = findViewById(R.id.sheet_list);
		avatarImage = findViewById(R.id.avatar_image);
		authorText = findViewById(R.id.author_text);
		descriptionText = findViewById(R.id.description_text);
		resolutionText = findViewById(R.id.resolution_text);
        downloadIcon = findViewById(R.id.download_icon);
        followText = findViewById(R.id.follow_text);
        likeIcon = findViewById(R.id.like_icon);
		glSurfaceView = findViewById(R.id.gl_surface);
        overlayLayout = findViewById(R.id.overlay_layout);
        dateText = findViewById(R.id.date_text);
		sizeText = findViewById(R.id.size_text);
        resolutionLayout = findViewById(R.id.resolution_layout);
        soundIcon = findViewById(R.id.sound_icon);
        soundAdjustmentLayout = findViewById(R.id.sound_layout);
        basicLayout = findViewById(R.id.basic_layout);
        volumeText = findViewById(R.id.volume_text);
        soundHintText = findViewById(R.id.sound_hint);
        volumeSeekBar = findViewById(R.id.volume_seekbar);
        actionPanel = findViewById(R.id.action_panel);
        actionText = findViewById(R.id.action_text);
        statusIcon = findViewById(R.id.status_icon);
        brightnessIcon = findViewById(R.id.brightness_icon);
        moveIcon = findViewById(R.id.move_icon);
        backButton = findViewById(R.id.left_button);
        deleteButton = findViewById(R.id.delete_button);
        shareButton = findViewById(R.id.share_button);
        brightnessAdjustmentLayout = findViewById(R.id.brightness_layout);
        brightnessText = findViewById(R.id.brightness_text);
        brightnessSeekBar = findViewById(R.id.brightness_seekbar);
        lineView = findViewById(R.id.line_view);
        movePanel = findViewById(R.id.move_panel);
        resetIcon = findViewById(R.id.reset_icon);
        magnetIcon = findViewById(R.id.magnet_icon);
        colorIcon = findViewById(R.id.color_icon);
        emptyText = findViewById(R.id.empty_text);
        exitMoveIcon = findViewById(R.id.exit_move);
        swipeHintIcon = findViewById(R.id.swipe_hint);

        // GLSurfaceView accepts this only before setRenderer. It asks for an OpenGL ES 2.0 context
        // for GLExternalTexture.
        glSurfaceView.setEGLContextClientVersion(2);

        // The ready callback posts its body to the UI thread, where textureReady is set before the
        // geometry is initialised. startPlayback waits on that flag before it wraps
        // externalTexture.surfaceTexture in a Surface.
        externalTexture = new GLExternalTexture(new GLExternalTexture.GlSurfaceReadyListener() {
                @Override
                public void onGlSurfaceReady() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            textureReady=true;
                            externalTexture.initGeometry(1);
                            externalTexture.setRenderModeWhenDirty();
                        }
                    });
                }
            }, glSurfaceView);

        glSurfaceView.setRenderer(externalTexture);
        // Renders continuously until the ready callback switches the texture to its when-dirty
        // mode; the move panel switches back to continuous while the user positions the video.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        glSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

                public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {

                }

                // aspectKey is height times 1000 over width in integer arithmetic. For example, a
                // 1080x2400 surface gives 2222, so keys such as x偏移2222 keep separate offsets for
                // each screen ratio. The video fit is then recomputed for the new size.
                public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
                    surfaceWidth=width;
                    surfaceHeight=height;
                    aspectKey = height * 1000 / width;
                    updateVideoScale();
                }

                public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {

                }

            });

        resolutionLayout.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // The resolution picker opens only before download. resolutionSheetOpen is set
                    // here, and while it is true onTouchEvent ignores swipe gestures.
                    if (downloadState.equals("网络未下载")) {
                        resolutionSheetOpen=true;
                        // A new dialog, adapter and set of listeners are built on each tap. The
                        // item listener and the close button listener also receive this dialog, so
                        // they can dismiss it.
                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(GardeLiaInfoActivity.this, R.style.BottomSheetDialogTheme);
                        bottomSheetDialog.setContentView(R.layout.resolution_sheet);
                        bottomSheetDialog.setCancelable(true);
                        bottomSheetDialog.setOnCancelListener(new GardeLiaCancelListener(GardeLiaInfoActivity.this));
                        RecyclerView wallpaperSheetDetailsList = bottomSheetDialog.findViewById(R.id.resolution_list);
                        LinearLayoutManager managerWallpaperSheetDetailsList = new LinearLayoutManager(GardeLiaInfoActivity.this);
                        ResolutionAdapter adapterWallpaperSheetDetailsList = new ResolutionAdapter(GardeLiaInfoActivity.this, resolutionList, new GardeLiaSheetListener(GardeLiaInfoActivity.this,bottomSheetDialog));
                        wallpaperSheetDetailsList.setLayoutManager(managerWallpaperSheetDetailsList);
                        wallpaperSheetDetailsList.setAdapter(adapterWallpaperSheetDetailsList);
                        AppCompatImageView cancel=bottomSheetDialog.findViewById(R.id.resolution_cancel);
                        cancel.setOnClickListener(new VideoSheetCancelClickListener(GardeLiaInfoActivity.this, bottomSheetDialog));
                        bottomSheetDialog.show();
                    }
                }
            });

        // The swipe-up sheet starts hidden, with zero peek and full transparency. onTouchEvent
        // grows the peek by hand while the finger moves, and sheetCallback fades the sheet by its
        // slide offset.
        bottomSheetBehavior = BottomSheetBehavior.from(sheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0,false);
        sheetLayout.setAlpha(0);
        sheetLayout.setVisibility(View.INVISIBLE);
        // For example, 0.85 of a 2400 px display gives a sheet 2040 px tall.
        sheetLayout.getLayoutParams().height=(int)(screenHeight*0.85);
        BottomSheetBehavior.BottomSheetCallback sheetCallback=new BottomSheetBehavior.BottomSheetCallback(){

                // Alpha rises ten times faster than the slide offset and is capped at 1. An offset
                // of 0.05 gives alpha 0.5, and any offset of 0.1 or more is fully opaque; at zero
                // the sheet is set INVISIBLE.
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    float scaled=slideOffset*10;
                    float alpha;
                    if (scaled>1) {
                        alpha=1;
                    } else {
                        alpha=scaled;
                    }
                    sheetLayout.setAlpha(alpha);
                    if (alpha>0) {
                        sheetLayout.setVisibility(View.VISIBLE);
                    } else {
                        sheetLayout.setVisibility(View.INVISIBLE);
                    }
                }

                // Once the sheet itself is dragged, the manual peek is dropped, the swipe hint is
                // hidden and 已上划 is stored, so the hint is not shown again. Reaching the expanded
                // state forces full opacity.
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState==BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.setPeekHeight(0,false);
                        swipeHintIcon.setVisibility(View.GONE);
                        SharedPreferences themeConfig=getSharedPreferences("上划设置", MODE_PRIVATE);
                        themeConfig.edit().putBoolean("已上划",true).apply();
                    } else if (newState==BottomSheetBehavior.STATE_EXPANDED) {
                        sheetLayout.setAlpha(1);
                    }
                }
            };
        // addBottomSheetCallback adds the callback only if it is not already there, so a repeated
        // setup does not run it twice per event.
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback);

        // Drops the manual peek and collapses the sheet; the slide callback then fades it out.
        sheetCancel.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    bottomSheetBehavior.setPeekHeight(0,false);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });

        likeIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // An empty or missing token counts as logged out and opens LoginOrSignActivity
                    // instead. Otherwise hasFavorite chooses between the remove and add tasks,
                    // each started on its own thread, and likeInProgress makes further taps do
                    // nothing while it stays set.
                    SharedPreferences user= getSharedPreferences("用户",MODE_PRIVATE);
                    String token= user.getString("token","");
                    if (token.equals("")) {
                        Intent intent=new Intent();
                        intent.setClass(GardeLiaInfoActivity.this,LoginOrSignActivity.class);
                        startActivity(intent);
                    } else if (mWallpaper.hasFavorite) { //取消收藏
                        if (!likeInProgress) {
                            likeInProgress=true;
                            Thread removeFavorate=new Thread(new WallpaperFavoriteRemoveTask(GardeLiaInfoActivity.this));
                            removeFavorate.start();
                        }
                    } else { //收藏
                        if (!likeInProgress) {
                            likeInProgress=true;
                            Thread addFavorate=new Thread(new WallpaperFavoriteAddTask(GardeLiaInfoActivity.this));
                            addFavorate.start();
                        }
                    }
                }
            });

        brightnessIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // Stored brightness is a percentage that defaults to 100. The seek bar is
                    // offset by 10 so that progress 0 means 10%; a stored 100, for example, puts
                    // the bar at 90.
                    panelState="亮度";
                    basicLayout.setVisibility(View.GONE);
                    brightnessAdjustmentLayout.setVisibility(View.VISIBLE);
                    brightnessText.setText(getSharedPreferences("壁纸设置"+mWallpaper.id, MODE_MULTI_PROCESS).getInt("亮度",100)+"%");
                    brightnessSeekBar.setProgress(getSharedPreferences("壁纸设置"+mWallpaper.id, MODE_MULTI_PROCESS).getInt("亮度",100)-10);
                }
            });

        soundIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // Volume is one global percentage that defaults to 0. The hint text depends
                    // only on resource.hasAudio, so mWallpaper.resource must already be set.
                    panelState="音量";
                    basicLayout.setVisibility(View.GONE);
                    soundAdjustmentLayout.setVisibility(View.VISIBLE);
                    if (mWallpaper.resource.hasAudio) {
                        soundHintText.setText("提示：有的壁纸没有声音");
                    } else {
                        soundHintText.setText("提示：这个壁纸没有声音");
                    }
                    volumeText.setText(getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量",0)+"%");
                    volumeSeekBar.setProgress(getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量",0));
                }
            });

        moveIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // Each tap builds a controller with the current surface size. Every transform
                    // it reports is written under keys suffixed with aspectKey and copied onto the
                    // texture. If play_manager's current entry has this wallpaper's key, 设置变更 is
                    // also raised so the running wallpaper can pick up the change.
                    moveController=new MoveController(externalTexture, surfaceWidth, surfaceHeight, new MoveController.TransformListener() {
                            public void onTransform(float x, float y, float zoom) {
                                getSharedPreferences("壁纸设置"+mWallpaper.id, MODE_MULTI_PROCESS).edit().putFloat("x偏移"+aspectKey,x).putFloat("y偏移"+aspectKey,y).putFloat("缩放"+aspectKey,zoom).apply();
                                externalTexture.translateX=x;
                                externalTexture.translateY=y;
                                externalTexture.zoom=zoom;
                                if (myapp.play_manager.getCurrentSong()!=null&&mWallpaper.id.equals(myapp.play_manager.getCurrentSong().key)) {
                                    getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                                }
                            }
                        });
                    // The magnet switch is global and treated as on when it has never been stored.
                    if ( getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getBoolean("磁力开关",true)) {
                        magnetIcon.setImageResource(R.drawable.magnetopen);
                        moveController.magnetEnabled=true;
                    } else {
                        magnetIcon.setImageResource(R.drawable.magnetclose);
                        moveController.magnetEnabled=false;
                    }
                    // Continuous rendering lets each moved frame draw without waiting for new
                    // video frames; the exit path restores when-dirty mode and interrupts the loop
                    // thread started here.
                    externalTexture.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    moveController.thread=new Thread(new MoveLoopTask(moveController));
                    moveController.thread.start();
                    panelState="移动";
                    basicLayout.setVisibility(View.GONE);
                    movePanel.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);

                }
            });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                public void onProgressChanged(SeekBar p1, int p2, boolean p3) {
                    // Progress is shifted by 10 for both the label and the stored value. For
                    // example, progress 40 shows and stores 50 and sets the texture brightness
                    // factor to 0.5.
                    brightnessText.setText((p2+10)+"%");
                    getSharedPreferences("壁纸设置"+mWallpaper.id, MODE_MULTI_PROCESS).edit().putInt("亮度",p2+10).apply();
                    if (myapp.play_manager.getCurrentSong()!=null&&mWallpaper.id.equals(myapp.play_manager.getCurrentSong().key)) {
                        getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                    }
                    if (externalTexture!=null) {
                        externalTexture.brightness=(p2+10)*0.01f;
                    }
                }

                public void onStartTrackingTouch(SeekBar p1) {
                }

                public void onStopTrackingTouch(SeekBar p1) {

                }


            });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                // Progress is used as a percentage, so 35 sets both channels to 0.35. It is
                // applied only while the player is playing; otherwise startPlayback reads the
                // stored value when it next creates a player.
                public void onProgressChanged(SeekBar p1, int p2, boolean p3) {
                    volumeText.setText(p2+"%");
                    // Because volume is global, "设置变更" is always raised here, unlike the
                    // per-wallpaper settings.
                    getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putInt("音量",p2).apply();
                    getSharedPreferences("壁纸设置",Context.MODE_MULTI_PROCESS).edit().putBoolean("设置变更",true).apply();
                    if (mediaPlayer!=null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.setVolume(p2*0.01f,p2*0.01f);
                        }

                    }
                }


                public void onStartTrackingTouch(SeekBar p1) {
                }

                public void onStopTrackingTouch(SeekBar p1) {
                }
            });

        exitMoveIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // Mirrors the 移动 branch of onBackPressed: the rendering mode returns to
                    // when-dirty, the move loop is interrupted, and basicLayout comes back.
                    externalTexture.setRenderModeWhenDirty();
                    if (moveController != null) {
                        moveController.thread.interrupt();
                    }
                    panelState="基本";
                    basicLayout.setVisibility(View.VISIBLE);
                    movePanel.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            });

        resetIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    if (moveController != null) {
                        // Returns the controller to zoom 1 and no offset. The controller's own
                        // loop is then left to report the change through the transform listener.
                        moveController.scale=1;
                        moveController.offsetY=0;
                        moveController.offsetX=0;
                    }
                }
            });

        magnetIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    if (moveController!=null) {
                        // Flips the stored switch, then reads it back to set both the icon and the
                        // controller, so the icon always matches the stored value.
                        getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("磁力开关",!getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getBoolean("磁力开关",true)).apply();
                        if ( getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getBoolean("磁力开关",true)) {
                            magnetIcon.setImageResource(R.drawable.magnetopen);
                            moveController.magnetEnabled=true;
                            ToastUtil.showToast("边角对齐磁力辅助: 开");
                        } else {
                            magnetIcon.setImageResource(R.drawable.magnetclose);
                            moveController.magnetEnabled=false;
                            ToastUtil.showToast("边角对齐磁力辅助: 关");
                        }
                    }

                }

            });

        colorIcon.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // A new dialog view is inflated on each tap, so the swatches are added to a
                    // fresh group every time. colorDialog holds the latest dialog, and both the
                    // submit and the swatch handlers dismiss it.
                    final AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(GardeLiaInfoActivity.this, R.style.SelectDialog);
					View dialogView = LayoutInflater.from(GardeLiaInfoActivity.this).inflate(R.layout.popup_custom_background_color, null);
					final EditText hexText = dialogView.findViewById(R.id.ed_id);
					TextView submit = dialogView.findViewById(R.id.text_finish);
					submit.setOnClickListener(new OnClickListener(){
							public void onClick(View p1){
								// Spaces are removed and a missing # is added, so "ff 00 00"
								// becomes "#ff0000". If parseColor rejects the text, the exception
								// is caught and the dialog stays open with nothing changed.
								String input=hexText.getText().toString().replace(" ","");
								if(!input.startsWith("#")){
									input="#"+input;
								}
								try{
									int color=Color.parseColor(input);
									externalTexture.setClearColor(color);
									getSharedPreferences("壁纸设置"+mWallpaper.id, MODE_MULTI_PROCESS).edit().putInt("背景颜色",color).apply();
									if(myapp.play_manager.getCurrentSong()!=null&&mWallpaper.id.equals(myapp.play_manager.getCurrentSong().key)){
										getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更",true).apply();
									}
									colorDialog.dismiss();
								}catch(Exception e){
								}
							}
						});
					bqViewGroup colorGroup = dialogView.findViewById(R.id.grid_colors);
					// Each swatch applies its colour to the texture, stores it as this wallpaper's
					// 背景颜色, raises 设置变更 if this wallpaper is the current one, and closes the
					// dialog.
					for(String hex:colorPalette){
						TextView syle= new TextView(GardeLiaInfoActivity.this);
						syle.setText("");
						syle.getLayoutParams();
						// Each swatch is a 30 dp square coloured by its palette entry.
						syle.setGravity(Gravity.CENTER);
						syle.setWidth(DisplayUtils.dpToPx(GardeLiaInfoActivity.this,30));
						syle.setHeight(DisplayUtils.dpToPx(GardeLiaInfoActivity.this,30));
						syle.setBackgroundColor(Color.parseColor(hex));
						syle.setTextSize(13);
						// Parsed once per swatch and held in a one-element array that the swatch's
						// click listener captures.
						final int[] colorInt = {Color.parseColor(hex)};
						syle.setOnClickListener(new OnClickListener(){
								public void onClick(View p1){
									externalTexture.setClearColor(colorInt[0]);
									getSharedPreferences("壁纸设置"+mWallpaper.id, MODE_MULTI_PROCESS).edit().putInt("背景颜色",colorInt[0]).apply();
									if(myapp.play_manager.getCurrentSong()!=null&&mWallpaper.id.equals(myapp.play_manager.getCurrentSong().key)){
										getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更",true).apply();
									}
									colorDialog.dismiss();
								}
							});
						colorGroup.addView(syle);
					}
					builder.setView(dialogView);
					colorDialog = builder.create();
					colorDialog.show();
				}
			});

        followText.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // Same login check as the like icon. hasFollowCreator chooses unfollow or
                    // follow, each guarded by its own in-progress flag.
                    SharedPreferences user= getSharedPreferences("用户",MODE_PRIVATE);
                    String token= user.getString("token","");
                    if (token.equals("")) {
                        Intent intent=new Intent();
                        intent.setClass(GardeLiaInfoActivity.this,LoginOrSignActivity.class);
                        startActivity(intent);
                    } else if (mWallpaper.hasFollowCreator) { //取关
                        if (!cancelInProgress) {
                            cancelInProgress=true;
                            Thread removeFollow=new Thread(new VideoUnfollowRunnable(GardeLiaInfoActivity.this));
                            removeFollow.start();
                        }
                    } else { //关注
                        if (!followInProgress) {
                            followInProgress=true;
                            Thread addFollow=new Thread(new VideoFollowRunnable(GardeLiaInfoActivity.this));
                            addFollow.start();
                        }
                    }
                }
            });

        actionPanel.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // Before download, a tap starts one download thread, and only after mWallpaper
                    // is loaded. After download, it hands this wallpaper's id to play_manager,
                    // starts the wallpaper and closes the screen. Any other downloadState does
                    // nothing.
                    if (downloadState.equals("网络未下载")) {
                        if (mWallpaper!=null) {
                            if (!downloadInProgress) {
                                downloadInProgress=true;
                                Thread downloadWallpaper=new Thread(new WallpaperDownloadTask(GardeLiaInfoActivity.this));
                                downloadWallpaper.start();
                            }
                        }
                    } else if (downloadState.equals("网络已下载")) { //播放
                        FeatureFlag config= new FeatureFlag();
                        config.key=mWallpaper.id;
                        myapp.play_manager.insertSong(config);
                        wallpaper_start.start(GardeLiaInfoActivity.this);
                        finish();
                    }

                }

            });

        backButton.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    onBackPressed();
                }
            });

        deleteButton.setOnClickListener(new OnClickListener(){

                public void onClick(View p1) {
                    // The button labelled 确定 performs the delete: it removes the local folder,
                    // clears this wallpaper's preference file, drops it from play_manager, sends
                    // the local 壁纸删除 broadcast and finishes. The 取消 button does nothing, so the
                    // dialog simply closes.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(GardeLiaInfoActivity.this);
                    builder.setMessage("确定要删除吗?");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The folder path comes from the intent's 壁纸id extra, while the
                                // preference and play_manager entries use mWallpaper.id.
                                File file = new File(getFilesDir() + "/wallpaper_downloaded/" + getIntent().getStringExtra("壁纸id") + "/");
                                if (file.exists()) {
                                    MediaUtils.deleteRecursively(file);
                                }
                                getSharedPreferences("壁纸设置" + mWallpaper.id, MODE_MULTI_PROCESS).edit().clear().apply();
                                FeatureFlag config = new FeatureFlag();
                                config.key = mWallpaper.id;
                                myapp.play_manager.removeSong(config);
                                Intent intent = new Intent();
                                intent.setAction("壁纸删除");
                                LocalBroadcastManager.getInstance(GardeLiaInfoActivity.this).sendBroadcast(intent);
                                finish();
                            }
                        });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    builder.create().show();
                }
            });

        shareButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens a web link built from the wallpaper id with ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://s.vendor.example/?id=" + mWallpaper.id));
                startActivity(i);
            }
        });
        SharedPreferences user= getSharedPreferences("用户",MODE_PRIVATE);
        String token= user.getString("token","");
        // The long-press to edit is attached only if the user was logged in with a positive type
        // when onCreate ran; logging in later does not add it.
        if (!token.equals("") && user.getInt("type",0)>0) { //已登录且类型大于0时可长按进入编辑
            shareButton.setOnLongClickListener(new View.OnLongClickListener(){

                    @Override
                    public boolean onLongClick(View p1) {
                        Intent intent=new Intent();
                        intent.setClass(GardeLiaInfoActivity.this,GardeLiaEditActivity.class);
                        intent.putExtra("壁纸id",getIntent().getStringExtra("壁纸id"));
                        // Request code 791 is matched in onActivityResult, where result 792 marks
                        // the details for reload.
                        startActivityForResult(intent,791);
                        return true;
                    }
                });

        }

        // The author name and the avatar both open the creator page with creatorId, and only once
        // mWallpaper is loaded.
        authorText.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {
                    if (mWallpaper!=null) {
                        Intent intent =new Intent();
                        intent.setClass(GardeLiaInfoActivity.this,CreatorInfoActivity.class);
                        intent.putExtra("作者id",mWallpaper.creatorId);
                        startActivity(intent);
                    }
                }
            });

        avatarImage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {
                    if (mWallpaper!=null) {
                        Intent intent =new Intent();
                        intent.setClass(GardeLiaInfoActivity.this,CreatorInfoActivity.class);
                        intent.putExtra("作者id",mWallpaper.creatorId);
                        startActivity(intent);
                    }
                }
            });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context p1, Intent p2) {
                needReload=true;
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("用户信息刷新"));

        // Sets the initial icon from the global volume; onBackPressed repeats the check when the
        // volume panel closes.
        if (getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量",0)==0) {
            soundIcon.setImageResource(R.drawable.mute);
        } else {
            soundIcon.setImageResource(R.drawable.sound);
        }

        // A local copy is a folder under files/wallpaper_downloaded named by the 壁纸id extra,
        // holding info.json, cover.webp and wallpaper.mp4. If the folder exists, the screen binds
        // it at once and starts local playback.
        File localWallpaper = new File(getFilesDir() + "/wallpaper_downloaded/" + getIntent().getStringExtra("壁纸id") + "/");
        if (localWallpaper.exists()) {
            mWallpaper= Wallpaper.parse(FileUtils.readFileToString(getFilesDir() + "/wallpaper_downloaded/" + getIntent().getStringExtra("壁纸id") + "/" + "info.json"));
            showDownloadedState();
            // Blurs the cover with BlurTransformation, radius 1 and sampling 8; the overlay shows
            // this cover until the first video frame is ready.
            Glide.with(this).load(getFilesDir() + "/wallpaper_downloaded/" + getIntent().getStringExtra("壁纸id") + "/" + "cover.webp").apply(RequestOptions.bitmapTransform(new BlurTransformation(1, 8))).into(coverImage);
            bindWallpaperInfo();
            showFileInfo();
            startPlayback(getFilesDir() + "/wallpaper_downloaded/" + getIntent().getStringExtra("壁纸id") + "/" + "wallpaper.mp4");
        } else {

            // Without a local copy, basicLayout stays hidden and the cover comes from the 壁纸封面
            // extra until the detail loader fills in the rest.
            basicLayout.setVisibility(View.GONE);
            showNotDownloadedState();
            Glide.with(this).load(getIntent().getStringExtra("壁纸封面")).apply(RequestOptions.bitmapTransform(new BlurTransformation(1, 8))).into(coverImage);
        }

        // Runs in both branches, so a downloaded wallpaper also gets fresh details, such as the
        // follow and favourite state.
        Thread dataLoadThread=new Thread(new WallpaperDetailLoader(this));
        dataLoadThread.start();

	}

    /**
     * Divides resource.size by 1024 and formats it to two decimals with the default locale, so
     * 5120 shows as "5.00MB".
     */
    public final void showFileInfo() {
        String sizeMB = String.format("%.2f", mWallpaper.resource.size * 1.0 / 1024.0) + "MB";
        sizeText.setText(sizeMB);
        resolutionText.setText(MediaUtils.resolutionLabel(mWallpaper.resource.resLevel));
    }

    /**
     * Must not block the UI thread while the GL surface starts. A worker thread polls textureReady
     * every 10 ms, and the player is then built on the UI thread, where the texture's
     * surfaceTexture exists. An interrupt during the wait is printed and the polling continues.
     */
    public final void startPlayback(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!textureReady) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The options ask ijkplayer to decode with MediaCodec, including rotation
                        // handling, and to cap its buffer at 131072 bytes. The video loops.
                        mediaPlayer = new IjkMediaPlayer();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
                            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 131072);
                            // In the online state the URL goes through myapp.proxy; a local file
                            // path is passed to the player unchanged.
                            if (downloadState.equals("网络未下载")) {
                                mediaPlayer.setDataSource(myapp.proxy.getProxyUrl(url));
                            } else {
                                mediaPlayer.setDataSource(url);
                            }
                            Surface surface = new Surface(externalTexture.surfaceTexture);
                            mediaPlayer.setSurface(surface);
                            // The stored global volume, 0 to 100, is scaled to 0 to 1 for both
                            // channels.
                            mediaPlayer.setVolume((float) getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0) * 0.01f, (float) getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0) * 0.01f);
                            // Listeners must be set before prepareAsync, because the prepared
                            // listener is what starts playback.
                            setupPlayerListeners();
                            mediaPlayer.prepareAsync();
                            // Restores this wallpaper's brightness, offsets, zoom and background
                            // colour. The offset and zoom keys use the current aspectKey, so a
                            // different screen ratio starts from offset 0 and zoom 1.
                            SharedPreferences spAspect = getSharedPreferences("壁纸设置" + mWallpaper.id, MODE_MULTI_PROCESS);
                            externalTexture.brightness = spAspect.getInt("亮度", 100) * 0.01f;
                            externalTexture.translateX = spAspect.getFloat("x偏移" + aspectKey, 0);
                            externalTexture.translateY = spAspect.getFloat("y偏移" + aspectKey, 0);
                            externalTexture.zoom = spAspect.getFloat("缩放" + aspectKey, 1);
                            externalTexture.setClearColor(spAspect.getInt("背景颜色", 0xff1a1a26));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Expects mediaPlayer to be freshly created. Size changes refit the texture, preparation
     * starts playback, and an error releases the player and sets the field to null, which the
     * other listeners check.
     */
    public final void setupPlayerListeners() {
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(IMediaPlayer p1, int p2, int p3, int p4, int p5) {
                if (mediaPlayer!=null) {
                    videoWidth=mediaPlayer.getVideoWidth();
                    videoHeight=mediaPlayer.getVideoHeight();
                    updateVideoScale();
                }

            }
        });
        externalTexture.releasePending=true;
        // When externalTexture calls onReady, the work moves to the UI thread. If the cover
        // overlay is still visible, it fades out over 300 ms and is then removed from layout.
        externalTexture.frameReleaser=new VideoReadyListener() {
            public void onReady() {
                GardeLiaInfoActivity gardeLiaInfoActivity=GardeLiaInfoActivity.this;
                gardeLiaInfoActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (overlayLayout.getVisibility()==View.VISIBLE) {
                            Animation hide_animation=new AlphaAnimation(1, 0);
                            hide_animation.setInterpolator(new AccelerateInterpolator());
                            hide_animation.setDuration(300);
                            hide_animation.setAnimationListener(new Animation.AnimationListener(){

                                    public void onAnimationStart(Animation p1) {
                                    }

                                    public void onAnimationEnd(Animation p1) {
                                        overlayLayout.setVisibility(View.GONE);
                                        SharedPreferences preferences=getSharedPreferences("上划设置", MODE_PRIVATE);
                                        // The swipe hint fades in only while 已上划 is unset and the
                                        // stored count is below 3. The count rises by one each
                                        // time, so the hint shows at most three times before any
                                        // swipe.
                                        if (!preferences.getBoolean("已上划", false)) {
                                            if (preferences.getInt("上划次数", 0)<3) {
                                                preferences.edit().putInt("上划次数",preferences.getInt("上划次数", 0)+1).apply();
                                                swipeHintIcon.setVisibility(View.VISIBLE);
                                                AlphaAnimation fadeInProbe= new AlphaAnimation(0, 1);
                                                fadeInProbe.setInterpolator(new AccelerateInterpolator());
                                                fadeInProbe.setDuration(100);
                                                fadeInProbe.setAnimationListener(new Animation.AnimationListener(){

                                                        public void onAnimationStart(Animation p1) {
                                                        }

                                                        public void onAnimationEnd(Animation p1) {

                                                        }

                                                        public void onAnimationRepeat(Animation p1) {
                                                        }

                                                    });
                                                swipeHintIcon.startAnimation(fadeInProbe);
                                            }
                                        }
                                    }

                                    public void onAnimationRepeat(Animation p1) {
                                    }
                                });

                            overlayLayout.startAnimation(hide_animation);
                        }
                    }
                });
            }
        };
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer p1) {
                if (mediaPlayer!=null) {
                    mediaPlayer.start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            public boolean onError(IMediaPlayer p, int what, int extra) {
                // Stops, resets and releases the failed player, then nulls the field so the volume
                // slider and the other listeners skip it.
                if (mediaPlayer!=null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }
                return false;
            }
        });
    }

    /**
     * Fills the author, date, description, follow and favourite views from mWallpaper; it expects
     * creatorFace, createTime and creatorName to be set.
     */
    public final void bindWallpaperInfo() {
        String creatorImageURL="http://image.vendor.example/face/128/" + mWallpaper.creatorFace;
        Glide.with(this).load(creatorImageURL).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarImage);
        // Keeps only the text before the first space in createTime; a value with no space is shown
        // whole.
        String publishDate=mWallpaper.createTime.split(" ")[0];
        dateText.setText(publishDate);
        authorText.setText(mWallpaper.creatorName);
        if (mWallpaper.tags!=null&&mWallpaper.tags.size()>0) {
            // Each tag takes "#" plus its name plus a space, that is, name length plus 2
            // characters, and the wallpaper name follows all tags. For example, with tags sea and
            // sky the text starts "#sea #sky ", and the clickable spans cover 0 to 5 and 5 to 10.
            ArrayList<ProgressRecord> tags=new ArrayList<>();
            String tagMarkupText="";
            int cursor=0;
            for (WallpaperTag tag:(ArrayList<WallpaperTag>) mWallpaper.tags) {
                ProgressRecord subtask=new ProgressRecord();
                // id is the tag id, current and total the span's start and end.
                subtask.id = tag.id;
                subtask.current = cursor;
                subtask.total = tag.name.length() + cursor + 1 + 1;
                tags.add(subtask);
                cursor = subtask.total;
                tagMarkupText = tagMarkupText + "#" + tag.name + " ";
            }
            String description = new StringBuilder(tagMarkupText).append(mWallpaper.name).toString();
            SpannableString TheSpannable = new SpannableString(description);
            for (ProgressRecord clickArea:tags) {
                TheSpannable.setSpan(new TagClickableSpan(this, clickArea.id), clickArea.current, clickArea.total, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            descriptionText.setText(TheSpannable);
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionText.setText(mWallpaper.name);
        }


        // The follow text and background, and the like icon, follow the loaded flags; the follow
        // and favourite tasks rely on these flags to choose their branch on the next tap.
        if (mWallpaper.hasFollowCreator) {
            mWallpaper.hasFollowCreator = true;
            followText.setText("已关注");
            followText.setBackgroundResource(R.drawable.follow_bg_followed);
        } else {
            mWallpaper.hasFollowCreator = false;
            followText.setText("关注");
            followText.setBackgroundResource(R.drawable.follow_bg_unfollowed);
        }
        if (mWallpaper.hasFavorite) {
            mWallpaper.hasFavorite = true;
            likeIcon.setImageResource(R.drawable.favorite_circle_red);
        } else {
            mWallpaper.hasFavorite = false;
            likeIcon.setImageResource(R.drawable.favorite_circle_grey);
        }
    }

    /**
     * Switches to the local state: the action reads 设为壁纸, the brightness and move tools and the
     * delete button appear, and the download icon is hidden.
     */
    public final void showDownloadedState() {
        downloadState="网络已下载";
        actionText.setText("设为壁纸");
        resolutionText.setText(MediaUtils.resolutionLabel(mWallpaper.resource.resLevel));
        statusIcon.setImageResource(R.drawable.status_downloaded);
        likeIcon.setVisibility(View.VISIBLE);
        soundIcon.setVisibility(View.VISIBLE);
        brightnessIcon.setVisibility(View.VISIBLE);
        moveIcon.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the online state: the action reads 下载, only like and sound stay among the tools,
     * and delete is hidden. onPause calls this to undo a cancelled download.
     */
    public final void showNotDownloadedState() {
        downloadState="网络未下载";
        actionText.setText("下载");
        statusIcon.setImageResource(R.drawable.status_not_downloaded);
        likeIcon.setVisibility(View.VISIBLE);
        soundIcon.setVisibility(View.VISIBLE);
        brightnessIcon.setVisibility(View.GONE);
        moveIcon.setVisibility(View.GONE);
        downloadIcon.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Returns until both the video and the surface sizes are known, then scales one axis and
     * leaves the other at 1. For example, a 1920x1080 video on a 1080x2400 surface gives 0.5625
     * against 2.222, so scaleX becomes 1920*2400/1080/1080 ≈ 3.95 and scaleY stays 1.
     */
    public final void updateVideoScale() {
        if (videoWidth==0||videoHeight==0||surfaceWidth==0||surfaceHeight==0) return;
        if (externalTexture==null) return;
        externalTexture.initGeometry(1);
        float match1a=videoHeight * 1f / videoWidth;
        float match2a=surfaceHeight * 1f / surfaceWidth;
        if (match1a < match2a) {
            externalTexture.scaleX = videoWidth * 1f * surfaceHeight / videoHeight / surfaceWidth;
            externalTexture.scaleY = 1.0f;
        } else {
            externalTexture.scaleX = 1.0f;
            externalTexture.scaleY = videoHeight * 1f * surfaceWidth / videoWidth / surfaceHeight;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's request 791 returning 792 marks the details for reload; other
        // results are ignored.
        if (requestCode==791) {
            if (resultCode==792) {
				needReload=true;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Each sub-panel returns to 基本 and brings basicLayout back. Closing the volume panel also
        // refreshes the mute icon, and closing the move panel restores when-dirty rendering and
        // interrupts the loop. Only in 基本 does back close the screen.
        if (panelState.equals("音量")) {
            panelState = "基本";
            basicLayout.setVisibility(View.VISIBLE);
            soundAdjustmentLayout.setVisibility(View.GONE);
            if (getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0) == 0) {
                soundIcon.setImageResource(R.drawable.mute);
            } else {
                soundIcon.setImageResource(R.drawable.sound);
            }
        } else if (panelState.equals("亮度")) {
            panelState = "基本";
            basicLayout.setVisibility(View.VISIBLE);
            brightnessAdjustmentLayout.setVisibility(View.GONE);
        } else if (panelState.equals("移动")) {
            externalTexture.setRenderModeWhenDirty();
            if (moveController != null) {
                moveController.thread.interrupt();
            }
            panelState = "基本";
            basicLayout.setVisibility(View.VISIBLE);
            movePanel.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops, resets and releases the player, then drops it. onPause normally releases it first.
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaves any sub-panel first, so the move loop does not keep running while paused.
        if (!panelState.equals("基本")) {
            onBackPressed();
        }
        // Cancelling the download also removes the partial cache file and, if the wallpaper was
        // not downloaded, restores the online controls and size label.
        if (downloadTask !=null) {
            downloadTask.cancel();
            downloading = false;
            File file=new File(getCacheDir() + "/download.ing");
            if(file.exists()){
				file.delete();
			}
            if (downloadState.equals("网络未下载")) {
                showNotDownloadedState();
                showFileInfo();
            }
        }
        if (mediaPlayer!=null) {
            // Unless the screen is closing, an online preview shows the cover overlay again, so
            // the screen shows the cover, not a blank texture, until onResume's new player
            // delivers a frame.
            if (!isFinishing()) {
                if (downloadState.equals("网络未下载")) {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        wasPaused=true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (wasPaused) {
            // needReload re-runs the detail loader, which restarts the online preview itself; a
            // downloaded copy is only rebound there, so its playback restarts here.
            boolean reload=needReload;
            if (reload) {
                needReload=false;
                gridItems.clear();
                Thread dataLoadThread=new Thread(new WallpaperDetailLoader(this));
                dataLoadThread.start();
            }
            // Playback restarts here when no reload is pending, or when the copy is local. An
            // online preview without a reload replays resource.source through startPlayback, which
            // routes it through the proxy.
            if (!reload||downloadState.equals("网络已下载")) {
                if (downloadState.equals("网络未下载")) {
                    // Nothing to restart when the detail load failed or found no playable resource.
                    if (mWallpaper!=null&&mWallpaper.resource!=null) {
                        startPlayback(mWallpaper.resource.source);
                    }
                } else {
                    startPlayback(getFilesDir() + "/wallpaper_downloaded/" + getIntent().getStringExtra("壁纸id") + "/" + "wallpaper.mp4");
                }
            }
            wasPaused=false;
        }


    }

    @Override
    public final void onStop() {
        super.onStop();
        // Exposure reporting runs each time the activity leaves the screen.
        ActivityStateHelper.reportExposures(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The swipe-up sheet reacts only while it is collapsed, no resolution sheet is open
        // (resolutionSheetOpen false), the basic panel is showing and details have loaded.
        if (bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_COLLAPSED&&!resolutionSheetOpen&&panelState.equals("基本")) {
            if (mWallpaper!=null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastScrollY=event.getY();
                        startScrollY=event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Past one twentieth of the screen height (120 px on a 2400 px display),
                        // the first upward move builds a two-column staggered grid from gridItems,
                        // or shows emptyText if the list is empty.
                        if (startScrollY - event.getY() > screenHeight / 20) {
                            if (!mGridViewDataLoaded) {
                                mGridViewDataLoaded=true;
                                if (gridItems.size() > 0) {
                                    emptyText.setVisibility(View.GONE);
                                    StaggeredGridLayoutManager gridLayoutManager= new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                                    wallpaperSheetList.setLayoutManager(gridLayoutManager);
                                    DisplayMetrics dm= new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                                    WallpaperListAdapter adapter= new WallpaperListAdapter(this,gridItems,dm.widthPixels);
                                    wallpaperSheetList.setAdapter(adapter);
                                    ExposureTracker tracker=new ExposureTracker();
                                    tracker.attach(wallpaperSheetList, new WallpaperSelectionListener(this));
                                } else {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The peek grows by the upward movement since the last event; for example,
                        // with peek 100, lastScrollY 900 and a new Y of 880, it becomes 120. A
                        // negative result is ignored. Alpha reaches 1 once the peek is a tenth of
                        // the screen height.
                        int distance=(int)(bottomSheetBehavior.getPeekHeight() - event.getY() + lastScrollY);
                        if (distance >= 0) {
                            bottomSheetBehavior.setPeekHeight(distance,false);
                            float alpha=distance * 1f / screenHeight * 10;
                            if (alpha > 1) {
                                alpha = 1;
                            }
                            sheetLayout.setAlpha(alpha);
                            if (alpha > 0) {
                                sheetLayout.setVisibility(View.VISIBLE);
                            } else {
                                sheetLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                        lastScrollY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release more than one tenth of the screen height above the start (240
                        // px on 2400) expands the sheet and records the swipe so the hint stops
                        // appearing.
                        if (startScrollY - event.getY() > screenHeight / 10) {
                            swipeHintIcon.setVisibility(View.GONE);
                            SharedPreferences themeConfig=getSharedPreferences("上划设置", MODE_PRIVATE);
                            themeConfig.edit().putBoolean("已上划", true).apply();
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            // A shorter swipe waits 30 ms on a worker thread, then, on the UI
                            // thread, animates the peek back to 0 and fades the sheet out over 260
                            // ms before it is made invisible.
                            Thread layoutAnimThread=new Thread(new Runnable(){

                                    public void run() {
                                        try {
                                            Thread.sleep(30);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        GardeLiaInfoActivity.this.runOnUiThread(new Runnable(){

                                                public void run() {
                                                    bottomSheetBehavior.setPeekHeight(0,true);
                                                    Animation hide_animation=new AlphaAnimation(1, 0);
                                                    hide_animation.setInterpolator(new AccelerateInterpolator());
                                                    hide_animation.setDuration(260);
                                                    hide_animation.setAnimationListener(new Animation.AnimationListener(){

                                                            public void onAnimationStart(Animation p1) {
                                                            }

                                                            public void onAnimationEnd(Animation p1) {
                                                                sheetLayout.setVisibility(View.INVISIBLE);
                                                            }

                                                            public void onAnimationRepeat(Animation p1) {
                                                            }
                                                        });
                                                    sheetLayout.startAnimation(hide_animation);
                                                }

                                            });
                                    }
                                });
                            layoutAnimThread.start();
                        }
                        break;
                }

            }
        } else if (panelState.equals("移动")) {
            // In the move panel every touch goes to the controller; moveController is set by the
            // move icon before panelState becomes 移动.
            moveController.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
