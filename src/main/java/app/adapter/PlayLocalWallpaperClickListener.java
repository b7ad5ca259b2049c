/*
 * Plays a playlist entry by inserting the holder's item itself into myapp.play_manager, unlike
 * PlayWallpaperClickListener which wraps an id, then calling wallpaper_start.start with the
 * holder's activity.
 */
package app.adapter;

import android.view.View;

import com.gardelia.tools.wallpaper_start;
import com.mimetia.myapp;

/**
 * 壁纸——播放
 */
public final class PlayLocalWallpaperClickListener implements View.OnClickListener {
    /**
     * 持有者
     */
    public final PlaylistAdapter.WallpaperHolder holder;

    public PlayLocalWallpaperClickListener(PlaylistAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    /**
     * 点击
     * @param view 视图
     */
    @Override
    public final void onClick(View view){
        //插入播放列表
        myapp.play_manager.insertSong(holder.item);
        //启动播放
        wallpaper_start.start(holder.activity);
    }
}
