/*
 * Shows one imported wallpaper from the app's files directory and previews its video through a
 * GLSurfaceView renderer. The user can tune brightness, volume, position and zoom, and background
 * colour here, and each setting is saved to SharedPreferences. onCreate binds the views and
 * listeners, reads info.json and the cover for the id passed in the intent, then starts a
 * GardeLiaStarter thread with the video path. initMediaListeners attaches playback callbacks and
 * needs mediaPlayer already assigned. The string field mode records which panel is open and steers
 * onBackPressed, onTouchEvent and onPause.
 */
package com.mimetia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.myapp;
import com.gardelia.tools.DisplayUtils;
import com.gardelia.tools.MediaUtils;
import com.gardelia.tools.VideoReadyListener;
import com.gardelia.tools.wallpaper_start;
import com.mimetia.ui.LineView;
import com.mimetia.ui.VerticalSeekBar;
import com.mimetia.ui.bqViewGroup;

import app.model.FeatureFlag;
import app.model.VideoMeta;
import app.ui.GLExternalTexture;
import app.ui.MoveController;
import app.ui.MoveLoopTask;
import app.ui.ToastUtil;
import app.task.GardeLiaStarter;
import app.timeout.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalWallpaperInfoActivity extends AppCompatActivity {
    public VerticalSeekBar volumeSeekBar, brightnessSeekBar;
    public RelativeLayout volumePanel, mainPanel, applyLayout, brightnessPanel, overlayLayout;
    public AppCompatImageView volumeButton, brightnessButton, moveButton, colorButton, resetButton, magnetButton, closeMoveButton, coverImage;
    /**
     * Holds "基本" while the main panel shows, or "亮度", "音量" or "移动" while that sub-panel is open.
     * onBackPressed and the close button always return it to "基本".
     */
    public String mode = "基本";

    public AppCompatTextView volumeText, brightnessText, hintText, titleView, dateView, sizeView;

    public LinearLayout movePanel;
    public AppCompatImageButton backButton, deleteButton;

    public GLSurfaceView glSurfaceView;

    public LineView lineView;
    public VideoMeta wallpaperInfo;

    public GLExternalTexture renderer;
    /**
     * Surface sizes come from surfaceChanged and video sizes from onVideoSizeChanged.
     * updateVideoScale does nothing until all four are non-zero, so the two callbacks may arrive
     * in either order.
     */
    public int surfaceWidth, surfaceHeight, videoWidth, videoHeight;


    /**
     * Integer 1000 * height / width of the surface. For example, 1080x2400 gives 2222. It is
     * appended to the offset and zoom preference keys, so each surface shape keeps its own
     * placement.
     */
    public int aspectRatio;
    public MediaPlayer mediaPlayer;
    public boolean rendered;
    /**
     * Created anew each time the move panel opens, and null until then. The reset and magnet
     * buttons check for null for that reason.
     */
    public MoveController offsetController;

    /**
     * Set in onPause after the player is released, so that onResume knows to start a fresh
     * playback thread.
     */
    public boolean needsReload;


    /**
     * Swatches for the colour dialog. Each entry goes through Color.parseColor when the dialog is
     * built, so every entry must be a valid "#RRGGBB" string.
     */
    public final String[] colorPalette = new String[]{
            "#1A1A26", "#000000", "#333333", "#555555",
            "#777777", "#999999", "#142334",
            "#481e1c", "#753117", "#945833", "#e3bd8d", "#f8b37f", "#134857",
            "#5d3131", "#606332", "#55bb8a", "#1ba784", "#b0d5df", "#125b9e", "#2376b7",
            "#869d9d", "#f8c387", "#d2b116", "#fecc11", "#5ca3e1", "#4dbeee",

            "#9992ff", "#8be4e0", "#d67e7d", "#ff5c91", "#C9FFFC", "#d0deaa", "#eFeCd6",
            "#f3f1e1", "#B8FFEA", "#ddEBdd"

    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts false so the first onResume after onCreate does not start a second playback
        // thread; onCreate starts its own further down.
        needsReload = false;

        // Clears the translucent flags and sets the layout flags so content draws edge to edge
        // behind transparent status and navigation bars.
        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置透明
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // layoutInDisplayCutoutMode exists only from API 28. Short-edges mode lets the preview
        // extend into a cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.activity_local_wallpaper_info);
        coverImage = findViewById(R.id.image_cover);
        titleView = findViewById(R.id.wallpaper_name);
        glSurfaceView = findViewById(R.id.gl_Surface);
        overlayLayout = findViewById(R.id.overlay);
        dateView = findViewById(R.id.date);
        sizeView = findViewById(R.id.size);
        volumeButton = findViewById(R.id.volume);
        volumePanel = findViewById(R.id.layout_volume);
        mainPanel = findViewById(R.id.panel);
        volumeText = findViewById(R.id.text_volume);
        volumeSeekBar = findViewById(R.id.seekBar_volume);
        applyLayout = findViewById(R.id.layout_apply);
        brightnessButton = findViewById(R.id.brightness);
        moveButton = findViewById(R.id.move);
        backButton = findViewById(R.id.button_third_back);
        deleteButton = findViewById(R.id.button_delete);
        brightnessPanel = findViewById(R.id.layout_brightness);
        brightnessText = findViewById(R.id.text_brightness);
        brightnessSeekBar = findViewById(R.id.seekBar_brightness);
        lineView = findViewById(R.id.lineView);
        movePanel = findViewById(R.id.layout_move_panel);
        resetButton = findViewById(R.id.reset);
        magnetButton = findViewById(R.id.magnet);
        colorButton = findViewById(R.id.color);
        hintText = findViewById(R.id.hint);
        closeMoveButton = findViewById(R.id.move_close);

        // The GLES 2 context version has to be set before setRenderer, or the surface would not
        // get a version 2 context.
        glSurfaceView.setEGLContextClientVersion(2);
        renderer = new GLExternalTexture(new GLExternalTexture.GlSurfaceReadyListener() {

            @Override
            public void onGlSurfaceReady() {

                // The ready callback posts its work with runOnUiThread, so the geometry and
                // render-mode change happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rendered = true;
                        renderer.initGeometry(1.0F);
                        // Drops the renderer out of the continuous mode set just below, once the
                        // surface is ready.
                        renderer.setRenderModeWhenDirty();

                    }
                });
            }
        }, glSurfaceView);

        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Only surfaceChanged does work. It records the size, derives aspectRatio, and rescales
        // the video for the new shape.
        glSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                aspectRatio = 1000 * height / width;
                updateVideoScale();
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });

        // Brightness is stored per wallpaper as a percentage with a default of 100. The seek bar
        // shows it offset by 10, so a stored 100 becomes progress 90, and progress 0 means 10%.
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "亮度";
                mainPanel.setVisibility(View.GONE);
                brightnessPanel.setVisibility(View.VISIBLE);

                brightnessText.setText(getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).getInt("亮度", 100) + "%");
                brightnessSeekBar.setProgress(getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).getInt("亮度", 100) - 10);

            }
        });

        // Volume is read from the shared "壁纸设置" file rather than the per-wallpaper one, with a
        // default of 0. The hint text depends on wallpaperInfo.hasAudio.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "音量";
                mainPanel.setVisibility(View.GONE);
                volumePanel.setVisibility(View.VISIBLE);
                if (wallpaperInfo.hasAudio) {
                    hintText.setText("提示：有的壁纸没有声音");
                } else {
                    hintText.setText("提示：这个壁纸没有声音");
                }
                volumeText.setText(getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0) + "%");
                volumeSeekBar.setProgress(getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0));
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every transform is saved under keys suffixed with aspectRatio and also written
                // straight into the renderer's translate and zoom fields. The "设置变更" flag is
                // raised only when this wallpaper's id matches the key of play_manager's current
                // song.
                offsetController = new MoveController(renderer, surfaceWidth, surfaceHeight, new MoveController.TransformListener() {
                    @Override
                    public void onTransform(float xOffset, float yOffset,float newZoom) {
                        getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).edit().putFloat("x偏移" + aspectRatio, xOffset).putFloat("y偏移" + aspectRatio, yOffset).putFloat("缩放" + aspectRatio, newZoom).apply();
                        if (myapp.play_manager.getCurrentSong() != null) {
                            if (wallpaperInfo.id.equals(myapp.play_manager.getCurrentSong().key)) {
                                getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                            }
                        }
                        renderer.translateX = xOffset;
                        renderer.translateY = yOffset;
                        renderer.zoom = newZoom;
                    }
                });
                // The magnet setting defaults to true when it has never been stored. The icon and
                // the controller flag are kept in step with the stored value.
                if (getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getBoolean("磁力开关", true)) {
                    magnetButton.setImageResource(R.drawable.magnetopen);
                    offsetController.magnetEnabled = true;
                } else {
                    magnetButton.setImageResource(R.drawable.magnetclose);
                    offsetController.magnetEnabled = false;
                }
                // Rendering stays continuous while moving. The MoveLoopTask thread is stored on
                // the controller so that the close button and onBackPressed can interrupt it.
                renderer.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                MoveLoopTask worker = new MoveLoopTask(offsetController);
                (offsetController.thread = new Thread(worker)).start();
                mode = "移动";
                mainPanel.setVisibility(View.GONE);
                movePanel.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }
        });

        // Progress is mapped to a percentage by adding 10. For example, progress 40 stores 50,
        // shows "50%", and sets renderer.brightness to 0.5.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightnessText.setText((progress + 10) + "%");
                getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).edit().putInt("亮度", progress + 10).apply();
                // getCurrentSong is checked for null first, because the key comparison would
                // dereference it.
                if (myapp.play_manager.getCurrentSong() != null) {
                    if (wallpaperInfo.id.equals(myapp.play_manager.getCurrentSong().key)) {
                        getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                    }
                }
                if (renderer != null) {
                    renderer.brightness = (progress + 10) * 0.01f;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Unlike brightness, every volume change raises "设置变更" whether or not this wallpaper is
        // current. Progress 30 sets both channels to 0.3, but only while the player is actually
        // playing.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeText.setText(progress + "%");
                getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putInt("音量", progress).apply();
                getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setVolume(progress * 0.01f, progress * 0.01f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Does the same as the "移动" branch of onBackPressed: it restores on-demand rendering,
        // stops the move loop and shows the main panel again.
        closeMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderer.setRenderModeWhenDirty();
                if (offsetController != null) {
                    offsetController.thread.interrupt();
                }

                mode = "基本";
                mainPanel.setVisibility(View.VISIBLE);
                movePanel.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the controller's scale and offsets back to the identity. It has no effect
                // before the move panel has been opened once.
                if (offsetController != null) {
                    offsetController.scale = 1.0F;
                    offsetController.offsetY = 0.0F;
                    offsetController.offsetX = 0.0F;
                }
            }
        });

        magnetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offsetController != null) {
                    // Flips the stored magnet flag, then reads it back to choose the icon, the
                    // controller flag and the toast. The button does nothing until a controller
                    // exists.
                    getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("磁力开关", !getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getBoolean("磁力开关", true)).apply();
                    if (getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getBoolean("磁力开关", true)) {
                        magnetButton.setImageResource(R.drawable.magnetopen);
                        offsetController.magnetEnabled = true;
                        ToastUtil.showToast("边角对齐磁力辅助: 开");
                    } else {
                        magnetButton.setImageResource(R.drawable.magnetclose);
                        offsetController.magnetEnabled = false;
                        ToastUtil.showToast("边角对齐磁力辅助: 关");


                    }

                }
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its swatch grid are inflated again on every click, so swatches
                // never pile up across openings.
                AlertDialog.Builder builder = new AlertDialog.Builder(LocalWallpaperInfoActivity.this, R.style.SelectDialog);
                View view = LayoutInflater.from(LocalWallpaperInfoActivity.this).inflate(R.layout.popup_custom_background_color, null);
                EditText colorEditText = view.findViewById(R.id.ed_id);
                TextView finishText = view.findViewById(R.id.text_finish);
                finishText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Normalises the typed text by removing spaces and adding a leading "#".
                        // For example, " ff 00 00" becomes "#ff0000". Color.parseColor throws
                        // IllegalArgumentException on anything it cannot read, and the catch then
                        // leaves the dialog open.
                        String color = colorEditText.getText().toString().replace(" ", "");
                        if (!color.startsWith("#")) {
                            color = "#" + color;
                        }
                        try {
                            int parsedColor = Color.parseColor(color); // 尝试解析颜色代码
                            renderer.setClearColor(parsedColor);
                            // The colour is saved per wallpaper under "背景颜色" as the parsed ARGB
                            // int, right after being sent to the renderer.
                            getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).edit().putInt("背景颜色", parsedColor).apply();
                            if (myapp.play_manager.getCurrentSong() != null) {
                                if (wallpaperInfo.id.equals(myapp.play_manager.getCurrentSong().key)) {
                                    getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                                }
                            }
                            // colorDialog is assigned below before the dialog is shown, so by the
                            // time the user taps it refers to this dialog.
                            colorDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
                bqViewGroup gridLayout = view.findViewById(R.id.grid_colors);
                // Each swatch is a 30dp square coloured with its palette entry. The parsed int is
                // captured by its click listener, which mirrors the custom-colour path.
                for (String colorCode : colorPalette) {
                    TextView colorTextView = new TextView(LocalWallpaperInfoActivity.this);
                    colorTextView.setText("");
                    colorTextView.getLayoutParams();
                    colorTextView.setGravity(Gravity.CENTER);
                    colorTextView.setWidth(DisplayUtils.dpToPx(LocalWallpaperInfoActivity.this, 30.0F));
                    colorTextView.setHeight(DisplayUtils.dpToPx(LocalWallpaperInfoActivity.this, 30.0F));


                    colorTextView.setBackgroundColor(Color.parseColor(colorCode)); // 设置颜色
                    colorTextView.setTextSize(13);
                    int parsedColor = Color.parseColor(colorCode);
                    colorTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            renderer.setClearColor(parsedColor);
                            getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).edit().putInt("背景颜色", parsedColor).apply();
                            if (myapp.play_manager.getCurrentSong() != null) {
                                if (wallpaperInfo.id.equals(myapp.play_manager.getCurrentSong().key)) {
                                    getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).apply();
                                }
                            }
                            colorDialog.dismiss();
                        }
                    });

                    gridLayout.addView(colorTextView);
                }
                builder.setView(view);
                colorDialog = builder.create();
                colorDialog.show();
            }
        });


        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers this wallpaper with play_manager by a FeatureFlag keyed on its id,
                // calls wallpaper_start, and closes the screen.
                FeatureFlag current = new FeatureFlag();
                current.key = wallpaperInfo.id;
                myapp.play_manager.insertSong(current);
                wallpaper_start.start(LocalWallpaperInfoActivity.this);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(LocalWallpaperInfoActivity.this);
                builder.setMessage("确定要删除吗?");

                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Deleting removes the import directory recursively, clears this
                        // wallpaper's preferences, drops its key from play_manager, sends a local
                        // "壁纸删除" broadcast for listeners, and then finishes.
                        File directory = new File(getFilesDir() + "/wallpaper_import/" + getIntent().getStringExtra("壁纸id") + "/");
                        if (directory.exists()) {
                            MediaUtils.deleteRecursively(directory);
                        }
                        getSharedPreferences("壁纸设置" + wallpaperInfo.id, MODE_MULTI_PROCESS).edit().clear().apply();
                        FeatureFlag featureFlag = new FeatureFlag();
                        featureFlag.key = wallpaperInfo.id;
                        myapp.play_manager.removeSong(featureFlag);
                        Intent intent = new Intent();
                        intent.setAction("壁纸删除");
                        LocalBroadcastManager.getInstance(LocalWallpaperInfoActivity.this).sendBroadcast(intent);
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


        // Sets the initial volume icon from the shared volume, showing mute when it is 0.
        // onBackPressed refreshes it the same way after the volume panel closes.
        if (getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0) == 0) {
            volumeButton.setImageResource(R.drawable.mute);
        } else {
            volumeButton.setImageResource(R.drawable.sound);
        }
        File file = new File(getFilesDir() + "/wallpaper_import/" + getIntent().getStringExtra("壁纸id") + "/");
        // If the import directory is missing, the screen shows a toast and finishes. wallpaperInfo
        // then stays null, and the listeners above rely on it being set.
        if (file.exists()) {
            // Metadata comes from info.json and the cover from cover.webp, both in the folder
            // named by the "壁纸id" extra. The cover is centre-cropped into the overlay image.
            wallpaperInfo = VideoMeta.parse(FileUtils.readFileToString(getFilesDir() + "/wallpaper_import/" + getIntent().getStringExtra("壁纸id") + "/info.json"));
            Glide.with(this)
                    .load(getFilesDir() + "/wallpaper_import/" + getIntent().getStringExtra("壁纸id") + "/cover.webp")
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                    .into(coverImage);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            // importTime is treated as epoch milliseconds and shown as year-month-day.
            date.setTime(wallpaperInfo.importTime);
            dateView.setText(dateFormat.format(date));
            titleView.setText(wallpaperInfo.name);
            // Divides size by 1024 and prints two decimals plus "MB". For example, 2048 shows
            // "2.00MB". The decimal separator follows the default locale.
            String formattedNumber = String.format("%.2f", (double) wallpaperInfo.size * 1d / 1024d) + "MB";
            sizeView.setText(formattedNumber);
            String videoPath = getFilesDir() + "/wallpaper_import/" + getIntent().getStringExtra("壁纸id") + "/wallpaper.mp4";
            // Playback setup runs on a background thread. GardeLiaStarter receives this activity
            // and the wallpaper.mp4 path.
            new Thread(new GardeLiaStarter(this, videoPath)).start();
        } else {
            ToastUtil.showToast("壁纸不存在");
            finish();
        }
    }

    /**
     * The colour dialog currently open; it is replaced each time the colour button is pressed.
     */
    public AlertDialog colorDialog;

    /**
     * Dereferences mediaPlayer and renderer at once, so both must be assigned before this is
     * called.
     */
    public final void initMediaListeners() {

        // Records the real video size and rescales. Until this fires, videoWidth and videoHeight
        // stay 0 and updateVideoScale returns early.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mediaPlayer != null) {
                    videoWidth = mediaPlayer.getVideoWidth();
                    videoHeight = mediaPlayer.getVideoHeight();
                    updateVideoScale();
                }
            }
        });
        // Playback starts as soon as preparation completes. The null check guards against the
        // player having been released in between.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        });

        // fade out the cover overlay once the renderer reports a frame
        renderer.releasePending = true;
        // When the renderer reports a frame, the cover overlay fades out over 300 ms and is then
        // set to GONE. The visibility check keeps a later report from starting the fade again.
        renderer.frameReleaser = new VideoReadyListener() {
            @Override
            public void onReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (overlayLayout.getVisibility() == View.VISIBLE) {
                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setDuration(300);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    overlayLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            overlayLayout.startAnimation(fadeOut);
                        }
                    }
                });


            }
        };

        // Loops the video by seeking to 0 and starting again after each completion.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        });
        // Releases the player and clears the field on error. Returning false makes MediaPlayer
        // call the completion listener afterwards, and that listener's null check then skips the
        // restart.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                return false;
            }
        });
    }

    /**
     * Fits the video quad to the surface by leaving one axis at 1 and scaling the other. For a
     * 1920x1080 video on a 1080x2400 surface, videoAspect 0.5625 is below 2.22, so scaleX becomes
     * 1920*2400/1080/1080, about 3.95. For a 1080x2400 video on a 1080x1920 surface, scaleY
     * becomes 1.25.
     */
    public final void updateVideoScale() {
        if (videoWidth == 0 || videoHeight == 0 || surfaceWidth == 0 || surfaceHeight == 0) {
            return;
        }
        if (renderer != null) {
            // Geometry is reset before the new scale factors are written.
            renderer.initGeometry(1.0F);
            float videoAspect = 1 * videoHeight * 1f / (videoWidth * 1f);
            float screenAspect = 1 * surfaceHeight * 1f / (surfaceWidth * 1f);
            if (videoAspect < screenAspect) {


                renderer.scaleX = videoWidth * 1f * surfaceHeight / videoHeight / surfaceWidth;
                renderer.scaleY = 1;
            } else {

                renderer.scaleX = 1f;
                renderer.scaleY = videoHeight * 1f * surfaceWidth / videoWidth / surfaceHeight;

            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the player if onPause or the error listener has not already done so.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaves any open sub-panel through onBackPressed first. It is guarded because in "基本"
        // mode onBackPressed would finish the activity.
        if (!mode.equals("基本")) {
            onBackPressed();
        }
        // The player is fully released rather than paused, so onResume has to build a new one
        // through needsReload.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        needsReload = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts playback with a new GardeLiaStarter thread only after onPause has released the
        // player.
        if (needsReload) {
            String videoPath = getFilesDir() + "/wallpaper_import/" + getIntent().getStringExtra("壁纸id") + "/wallpaper.mp4";
            new Thread(new GardeLiaStarter(this, videoPath)).start();
            needsReload = false;
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches go to the controller only in "移动" mode. The move button creates offsetController
        // before setting that mode, so it is non-null here.
        if (mode.equals("移动")) {

            offsetController.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final void onBackPressed() {
        // Each sub-mode closes its own panel and returns to "基本". The volume branch also refreshes
        // the mute icon, and the move branch stops the loop thread like the close button. Only in
        // "基本" does back finish the activity.
        if (mode.equals("音量")) {
            mode = "基本";
            mainPanel.setVisibility(View.VISIBLE);
            volumePanel.setVisibility(View.GONE);
            if (getSharedPreferences("壁纸设置", MODE_MULTI_PROCESS).getInt("音量", 0) == 0) {
                volumeButton.setImageResource(R.drawable.mute);
            } else {
                volumeButton.setImageResource(R.drawable.sound);
            }
        } else if (mode.equals("亮度")) {
            mode = "基本";
            mainPanel.setVisibility(View.VISIBLE);
            brightnessPanel.setVisibility(View.GONE);
        } else if (mode.equals("移动")) {
            renderer.setRenderModeWhenDirty();
            if (offsetController != null) {
                offsetController.thread.interrupt();
            }
            mode = "基本";
            mainPanel.setVisibility(View.VISIBLE);
            movePanel.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

}
