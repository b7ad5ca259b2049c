/*
 * Waits off the UI thread until the wallpaper renderer reports itself ready, then posts the player
 * setup to the UI thread. That setup plays videoPath into a Surface built from
 * renderer.surfaceTexture and takes the volume from the shared "壁纸设置" preferences. It applies
 * brightness, pan, zoom and background color from the per-wallpaper file "壁纸设置" plus
 * wallpaperInfo.id.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.Surface;

import com.mimetia.activity.LocalWallpaperInfoActivity;

import java.io.IOException;

public final class GardeLiaStarter implements Runnable {
    public final LocalWallpaperInfoActivity activity;
	public final String videoPath;

	public GardeLiaStarter(LocalWallpaperInfoActivity activity, String videoPath) {
        this.activity = activity;
        this.videoPath = videoPath;
    }

	public final void run() {
		// The loop ends only after activity.rendered is seen true; until then it checks every 10
		// ms.
		while (true) {
			// 等待渲染器初始化完成
			if (activity.rendered) {
				// 创建mediaPlayer并设置参数
				activity.runOnUiThread(new Runnable() {

						@Override
						public final void run() {
							activity.mediaPlayer = new MediaPlayer();
							activity.mediaPlayer.reset();
							try {
								activity.mediaPlayer.setDataSource(videoPath);
								Surface surface = new Surface(activity.renderer.surfaceTexture);
								activity.mediaPlayer.setSurface(surface);
								// The stored volume is scaled by 0.01 for both channels, e.g. 50
								// gives 0.5f; the default 0 starts the video muted.
								activity.mediaPlayer.setVolume(activity.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("音量", 0) * 0.01f, activity.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).getInt("音量", 0) * 0.01f);
								activity.initMediaListeners();
								// initMediaListeners runs before prepareAsync, so the listeners
								// are set before preparation begins; prepareAsync itself returns
								// at once.
								activity.mediaPlayer.prepareAsync();

								SharedPreferences adjustShare = activity.getSharedPreferences("壁纸设置" + activity.wallpaperInfo.id, Context.MODE_MULTI_PROCESS);
								// The default 100 gives a brightness of 1.0f.
								activity.renderer.brightness = adjustShare.getInt("亮度", 100) * 0.01f;
								// The pan and zoom keys end with aspectRatio, so each aspect ratio
								// keeps its own values; the defaults are 0 offset and zoom 1.
								float panX = adjustShare.getFloat("x偏移" + activity.aspectRatio, 0);
								float panY = adjustShare.getFloat("y偏移" + activity.aspectRatio, 0);
								activity.renderer.translateX = panX;
								activity.renderer.translateY = panY;
								activity.renderer.zoom = adjustShare.getFloat("缩放" + activity.aspectRatio, 1);
								activity.renderer.setClearColor(adjustShare.getInt("背景颜色", 0xFF1A1A26));
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});
				// Leaves once the setup is posted; the setup itself runs later on the UI thread.
				break;

			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt is only logged, and polling continues.
					e.printStackTrace();
				}
			}
		}


	}

}
