/*
 * Runs a video live wallpaper. onCreateEngine first makes sure a fallback clip exists on disk,
 * then each VideoEngine decodes the current playlist entry into a GL renderer's surface texture.
 * restartPlayback builds a fresh VideoPlayer, reads global and per-wallpaper SharedPreferences,
 * and installs callbacks. Its loop-completion callback either replays the clip or moves the
 * playlist on and rebuilds. Visibility and surface callbacks pause, resume, release or rebuild the
 * decoder, and surfaceChanged recomputes scale and the stored offsets for the current aspect
 * ratio. The engine's public fields are mutable state shared by all of these callbacks.
 */
package com.mimetia.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.FeatureFlag;

import com.mimetia.R;
import com.gardelia.tools.Marker;
import com.gardelia.tools.MediaUtils;
import com.gardelia.tools.PlaylistManager;
import com.gardelia.tools.VideoPlayer;
import com.gardelia.tools.GardeLia;
import com.gardelia.tools.GardeLia.VideoEngine.WallpaperGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

// 继承WallpaperService生成动态壁纸的服务.
public class GardeLiaService extends GardeLia {
    // 播放器回调的监听器类型（VideoPlayer.CompletionCallback / ErrorCallback 实现它们）
    public interface Callbacks {
        /**
         * Adds a plain completion hook on top of the player's loop listener.
         */
        interface WallpaperCompletionListener extends VideoPlayer.OnLoopListener {
            void onCompletion();
        }

        interface WallpaperErrorListener extends VideoPlayer.OnErrorListener {
            void onError(int code, String message);
        }
    }

    // 自定义一个类继承自Engine, 实现创建Engine必须的方法
    public final class VideoEngine extends GardeLia.VideoEngine implements SurfaceHolder.Callback {

        /**
         * Replaced by a new instance on every restartPlayback and set to null by releaseDecoder,
         * so callers check it for null before use.
         */
        public VideoPlayer decoder;
        public PlaylistManager playlist;
        /**
         * Set when error 555 cannot be retried right away; the next visibility change then
         * releases or rebuilds the player instead of resuming it.
         */
        public boolean pendingReload = false;
        public final WallpaperService service;
        /**
         * Created in onCreate; restartPlayback wraps its surface texture in a Surface, so it must
         * exist before the first restart.
         */
        public WallpaperGLSurfaceView renderer;

        public VideoEngine(WallpaperService service) {
            this.service = service;
        }


        // 视频宽高
        public int videoHeight = 2160;
        public int videoWidth = 1080;
        // 当前显示区宽高
        public int surfaceHeight = 2160;
        public int surfaceWidth = 1080;
        // 音量与亮度相关
        public int volume = 0;
        public int brightness = 100;
        // 壁纸id 与 壁纸路径
        public String wallpaperId = "";
        public String wallpaperPath = "";
        // 重试相关
        public int retryCount = 0;
        // x、y偏移
        public float offsetX = 0f;
        public float offsetY = 0f;
        // 高宽比例化整数 key
        public int ratioKey = 2000;
        // 最短播放时长
        public int minPlaySeconds = 60;
        // 当前壁纸已循环播放的次数
        public int playedTicks = 0;

        /**
         * While true, onVisibilityChanged does nothing; restartPlayback clears it when it returns
         * normally, even if prepare failed.
         */
        public boolean setupPending = true;

        /**
         * 根据视频和显示区尺寸计算渲染缩放比例
         */
        public final void updateRenderScale() {
            // Either size can be 0 before a video or surface is known; dividing then would give a
            // meaningless or infinite ratio.
            if (videoWidth == 0 || videoHeight == 0 || surfaceWidth == 0 || surfaceHeight == 0) return;

            if (renderer == null) return;
            renderer.renderer.initQuad(1f);

            float videoRatio = (1f * videoHeight) / videoWidth;
            float surfaceRatio = (1f * surfaceHeight) / surfaceWidth;

            // Example: a 1080x1920 video on a 1080x2400 surface has ratios 1.78 < 2.22, so scaleX
            // = 1080*2400/1920/1080 = 1.25 and scaleY = 1. On a 1080x1620 surface (ratio 1.5) the
            // else branch gives scaleY = 1920*1080/1080/1620 ≈ 1.19.
            if (videoRatio < surfaceRatio) {
                renderer.renderer.scaleX = (1f * videoWidth) * surfaceHeight / videoHeight / surfaceWidth;
                renderer.renderer.scaleY = 1f;
            } else {
                renderer.renderer.scaleX = 1f;
                renderer.renderer.scaleY = (1f * videoHeight) * surfaceWidth / videoWidth / surfaceHeight;
            }
        }

        // 重建播放器并加载当前壁纸视频，会先释放旧实例。
        public final synchronized void restartPlayback(boolean play) {
            // 重置循环次数
            playedTicks = 0;
            pendingReload = false;
            // 释放解码器
            releaseDecoder();

            SharedPreferences wallpaperSettings;
            SharedPreferences globalSettings;
            // The codecs are reset in case the new player already holds them, so the player starts
            // from the uninitialized codec state.
            decoder = new VideoPlayer();
            MediaCodec videoCodec = decoder.videoCodec;
            if (videoCodec != null) videoCodec.reset();
            MediaCodec audioCodec = decoder.audioCodec;
            if (audioCodec != null) audioCodec.reset();
            Surface surface = new Surface(renderer.renderer.surfaceTexture);
            decoder.surface = surface;
            try {
                // 重加载播放列表
                playlist.reloadFromPrefs();

                // 获取当前壁纸路径
                FeatureFlag currentSong = playlist.getCurrentSong();
                if (currentSong != null) {
                    wallpaperId = currentSong.key;
                    int idLength = wallpaperId.length();
                    // The id length picks the folder: 10 characters means downloaded, 12 means
                    // imported. Any other length leaves wallpaperPath at its previous value.
                    if (idLength == 10) {
                        wallpaperPath = getFilesDir() + "/wallpaper_downloaded/" + wallpaperId + "/wallpaper.mp4";
                    } else if (idLength == 12) {
                        wallpaperPath = getFilesDir() + "/wallpaper_import/" + wallpaperId + "/wallpaper.mp4";
                    }
                } else {
                    wallpaperId = "none";
                    wallpaperPath = getFilesDir() + "/none_wallpaper/v1.mp4";
                }

                globalSettings = service.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS);
                wallpaperSettings = service.getSharedPreferences("壁纸设置" + wallpaperId, Context.MODE_MULTI_PROCESS);
                // Clears the change flag, so onVisibilityChanged only forces a rebuild if
                // something sets it true again after this load.
                globalSettings.edit().putBoolean("设置变更", false).apply();

                // 读取配置
                minPlaySeconds = globalSettings.getInt("最短播放时长", 60);
                volume = globalSettings.getInt("音量", 0);
                brightness = wallpaperSettings.getInt("亮度", 100);

                // 设置播放完成回调
                decoder.completionCallback = new VideoPlayer.CompletionCallback() {
                    @Override
                    public void onComplete() {
                        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOn = powerManager.isInteractive();
                        playedTicks++;
                        // Counts completed loops. With frameDurationMs 15000 and minPlaySeconds
                        // 60, the wallpaper switches after the 4th completion. Single-loop mode or
                        // a playlist of one always loops.
                        boolean shouldSwitchPlaylist = !playlist.playMode.equals("单张循环") && playlist.playlist != null && playlist.playlist.size() > 1 && playedTicks * decoder.frameDurationMs >= minPlaySeconds * 1000L;
                        if (shouldSwitchPlaylist) {
                            // 按播放模式切换到下一张壁纸并保存当前序号
                            if (playlist.playlist.size() >= 2 && playlist.currentIndex != -1 && !playlist.playMode.equals("单张循环")) {
                                if (playlist.playMode.equals("顺序播放")) {
                                    // Sequential mode wraps: with 3 entries, index 2 goes to 0.
                                    if (playlist.currentIndex + 1 >= playlist.playlist.size()) {
                                        playlist.currentIndex = 0;
                                    } else {
                                        playlist.currentIndex++;
                                    }
                                } else if (playlist.playMode.equals("随机播放")) {
                                    Random random = new Random();
                                    int nextIndex;
                                    do {
                                        nextIndex = random.nextInt(playlist.playlist.size());
                                    } while (nextIndex == playlist.currentIndex);
                                    playlist.currentIndex = nextIndex;
                                }
                                // commit returns false if the write fails; the same value is then
                                // queued again with apply.
                                if (!playlist.context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).edit()
                                        .putInt("当前播放", playlist.currentIndex).commit()) {
                                    playlist.context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).edit()
                                            .putInt("当前播放", playlist.currentIndex).apply();
                                }
                                playlist.broadcastUpdate();
                            }
                            // Recursive rebuild on the new entry. It auto-plays only when the
                            // screen is on and the wallpaper is visible; otherwise it just
                            // prepares.
                            restartPlayback(isScreenOn && isVisible());
                        } else {
                            // No switch yet: rewind to the start and keep the same player. With an
                            // audio extractor, it also rewinds audio and restarts the codecs and
                            // buffers.
                            decoder.videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            if (decoder.audioExtractor != null) {
                                decoder.audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                                decoder.restartCodecs();
                                decoder.resetBuffers();
                            }
                            if (isScreenOn && isVisible()) {
                                decoder.play();
                            }
                        }
                    }
                };
                decoder.wallpaperPath = wallpaperPath;
                decoder.setVolume(volume);

                // 设置错误回调
                decoder.errorCallback = new VideoPlayer.ErrorCallback() {
                    @Override
                    public void onError(int error, String message) {
                        // Error 555 gets one immediate rebuild while the screen is on and visible.
                        // retryCount is reset on each visible event, so that is one retry per
                        // visible period; otherwise the rebuild is deferred through pendingReload.
                        if (error == 555) {
                            PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                            boolean isScreenOn = powerManager.isInteractive();
                            if (retryCount < 1 && isScreenOn && isVisible()) {
                                retryCount++;
                                restartPlayback(true);
                            } else {
                                pendingReload = true;
                            }
                        } else if (error == 1 || error == 0 || error == -1) {
                            // Codes 1, 0 and -1 show their message to the user. Creating a Toast
                            // can throw on a thread without a looper, so the message is then
                            // posted to the main thread.
                            try {
                                showToast(Toast.LENGTH_LONG, message);
                            } catch (Exception e) {
                                // 当前线程无法显示提示时，交给主线程显示
                                try {
                                    if (Looper.getMainLooper() == null) {
                                        Looper.prepare();
                                    }
                                    new Handler(Looper.getMainLooper()).post(new ToastRunnable(VideoEngine.this, message));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        Log.d("xmxm", "err:".concat(message));
                    }
                };

                // Sizes, scale, brightness and offsets are applied only after a successful
                // prepare, because the video dimensions come from the decoder.
                if (decoder.prepare()) {
                    videoHeight = decoder.videoHeight;
                    videoWidth = decoder.videoWidth;
                    updateRenderScale();
                    // Stored brightness is a percentage; 80 becomes 0.8 for the renderer.
                    renderer.renderer.brightness = 1f * brightness / 100f;
                    renderer.renderer.setBackgroundColor(wallpaperSettings.getInt("背景颜色", 0xff1a1a26));
                    // Offsets and zoom are stored per ratioKey, so each screen aspect ratio keeps
                    // its own framing.
                    offsetX = wallpaperSettings.getFloat("x偏移" + ratioKey, 0f);
                    offsetY = wallpaperSettings.getFloat("y偏移" + ratioKey, 0f);
                    float scale = wallpaperSettings.getFloat("缩放" + ratioKey, 1f);
                    renderer.renderer.offsetX = offsetX;
                    renderer.renderer.offsetY = offsetY;
                    renderer.renderer.scale = scale;
                    renderer.renderer.updateTransform();

                    if (play) {
                        decoder.play();
                    }
                }
            } catch (IllegalArgumentException | IllegalStateException ignored) {
            }
            setupPending = false;
        }

        /**
         * Stops playback through the flags before releasing, then drops the reference so later
         * null checks treat the engine as having no player.
         */
        public final void releaseDecoder() {
            if (decoder != null) {
                if (decoder.playing) {
                    decoder.resumeOnReady = false;
                    decoder.playing = false;
                }
                decoder.surface = null;
                MediaCodec videoCodec = decoder.videoCodec;
                if (videoCodec != null) videoCodec.reset();
                MediaCodec audioCodec = decoder.audioCodec;
                if (audioCodec != null) audioCodec.reset();
                decoder.release();
                decoder = null;
            }
        }

        /**
         * Builds a centred toast from a custom layout sized to its text. Because of the cast, the
         * message view's parent must be a ConstraintLayout.
         */
        public final void showToast(int length, String msg) {
            Toast toast = new Toast(service);
            LayoutInflater inflater = LayoutInflater.from(service);
            View layout = inflater.inflate(R.layout.transient_notification, null);
            TextView messageView = layout.findViewById(R.id.message);
            messageView.setText(msg);
            // Measuring with 0, 0 (unspecified specs) gives the text's natural width, which then
            // becomes the view's fixed width.
            messageView.measure(0, 0);
            ViewGroup.LayoutParams lp = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
            lp.width = messageView.getMeasuredWidth();
            messageView.setLayoutParams(lp);
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // Expects Toast.LENGTH_SHORT or LENGTH_LONG. Callers pass LENGTH_LONG.
            toast.setDuration(length);
            toast.show();
        }

        @Override
        // 引擎创建时调用.
        public final void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Touch is disabled because the engine handles no touches.
            setTouchEventsEnabled(false);

            playlist = new PlaylistManager();
            playlist.initialize(service, false);
            playlist.broadcastUpdate();

            renderer = new WallpaperGLSurfaceView(service, new Marker() {});
            // Registering the engine as a holder callback is what triggers surfaceChanged and
            // surfaceDestroyed below.
            surfaceHolder.addCallback(this);
        }

        @Override
        // 引擎销毁时调用.
        public final void onDestroy() {
            // The player is released before the base engine is torn down.
            releaseDecoder();
            super.onDestroy();
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (setupPending) return;
            if (visible) {
                Log.d("xmxm", "可见操作");
                retryCount = 0;
                SharedPreferences globalSettings = service.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS);
                boolean settingsChanged = globalSettings.getBoolean("设置变更", false);
                // Order of checks: a changed setting or a deferred reload rebuilds; an existing
                // paused player is resumed with the current volume; with no player at all, a full
                // rebuild is done.
                if (settingsChanged) {
                    restartPlayback(true);
                } else if (pendingReload) {
                    restartPlayback(true);
                } else if (decoder != null) {
                    if (!decoder.playing) {
                        decoder.setVolume(volume);
                        decoder.play();
                    }
                } else {
                    restartPlayback(true);
                }
            } else {
                Log.d("xmxm", "不可见操作");
                if (decoder != null) {
                    // 捕获最后的播放进度
                    int playedSeconds = playedTicks <= 0 ? (int) ((decoder.videoExtractor != null ? decoder.videoExtractor.getSampleTime() / 1000 : 0) / 1000) : (int) ((playedTicks * decoder.frameDurationMs + (decoder.videoExtractor != null ? decoder.videoExtractor.getSampleTime() / 1000 : 0)) / 1000);
                    service.getSharedPreferences("当前播放时间", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放时间", playedSeconds).apply();
                }
                // A player waiting for a reload is dropped entirely; otherwise it is only paused,
                // so the next visible event can resume it without rebuilding.
                if (pendingReload) {
                    releaseDecoder();
                } else if (decoder != null) {
                    decoder.resumeOnReady = false;
                    decoder.playing = false;
                }
            }
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            holder.setSizeFromLayout();
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            // Integer key for the aspect ratio: 2400 high by 1080 wide gives 1000*2400/1080 =
            // 2222.
            ratioKey = 1000 * surfaceHeight / surfaceWidth;
            updateRenderScale();
            String wallpaperSettingsName = "壁纸设置" + wallpaperId;
            SharedPreferences wallpaperSettings = service.getSharedPreferences(wallpaperSettingsName, Context.MODE_MULTI_PROCESS);
            offsetX = wallpaperSettings.getFloat("x偏移" + ratioKey, 0f);
            offsetY = wallpaperSettings.getFloat("y偏移" + ratioKey, 0f);
            float scale = wallpaperSettings.getFloat("缩放" + ratioKey, 1f);
            if (renderer != null) {
                renderer.renderer.offsetX = offsetX;
                renderer.renderer.offsetY = offsetY;
                renderer.renderer.scale = scale;
                renderer.renderer.updateTransform();
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // The player is released together with the surface; the next visible event finds
            // decoder null and rebuilds.
            releaseDecoder();
        }
    }

    @Override
    public final Engine onCreateEngine() {
        // restartPlayback falls back to this clip when the playlist has no current entry, so it is
        // copied from the assets before any engine exists.
        File file = new File(getFilesDir() + "/none_wallpaper/v1.mp4");
        if (!file.exists()) {
            File directory = new File(getFilesDir() + "/none_wallpaper/");
            // Any leftover directory without the file is cleared before the copy.
            if (directory.exists()) MediaUtils.deleteRecursively(directory);
            directory.mkdirs();
            String outPath = file.getPath();
            InputStream input = null;
            OutputStream output = null;
            try {
                input = getAssets().open("v1.mp4");
                output = new FileOutputStream(outPath);
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                output.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A broken copy is closed and removed, so the next engine copies the clip again.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
        }
        return new VideoEngine(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
