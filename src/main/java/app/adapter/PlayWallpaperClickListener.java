/*
 * Plays a downloaded wallpaper by wrapping its id as the key of a new FeatureFlag, inserting that
 * into myapp.play_manager, then calling wallpaper_start.start. WallpaperMenuClickListener removes
 * entries using the same id-as-key form.
 */
package app.adapter;

import android.view.View;

import com.mimetia.myapp;
import com.gardelia.tools.wallpaper_start;

import app.model.FeatureFlag;

/**
 * 动画壁纸——点击播放壁纸
 */
public final class PlayWallpaperClickListener implements View.OnClickListener {
    public final DownloadedAdapter.DownloadedHolder holder;

    public PlayWallpaperClickListener(DownloadedAdapter.DownloadedHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view){
        FeatureFlag song = new FeatureFlag();
        song.key = holder.item.id;
        myapp.play_manager.insertSong(song);
        wallpaper_start.start(holder.activity);
    }
}
