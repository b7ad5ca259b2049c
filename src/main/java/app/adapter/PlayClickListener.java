/*
 * On click, inserts the holder's current playlist entry into myapp.play_manager, then starts the
 * wallpaper through wallpaper_start with the holder's activity.
 */
package app.adapter;

import android.view.View;

import com.mimetia.myapp;
import com.gardelia.tools.wallpaper_start;

public final class PlayClickListener implements View.OnClickListener {
    public final PlaylistAdapter.WallpaperHolder holder;

    public PlayClickListener(PlaylistAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        myapp.play_manager.insertSong(holder.item);
        wallpaper_start.start(holder.activity);
    }
}
