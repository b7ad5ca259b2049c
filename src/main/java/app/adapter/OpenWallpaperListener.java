/*
 * Opens GardeLiaInfoActivity for the tapped wallpaper, passing its id and a cover URL.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;

public final class OpenWallpaperListener implements View.OnClickListener {
    public final WallpaperAdapter.WallpaperViewHolder holder;

    public OpenWallpaperListener(WallpaperAdapter.WallpaperViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(
                holder.activity,
                GardeLiaInfoActivity.class
        );
        intent.putExtra("壁纸id", holder.wallpaper.id);
        // Uses the same prefix and path that WallpaperAdapter hands to Glide, so the detail screen
        // gets the image address this row displayed.
        intent.putExtra(
                "壁纸封面",
                "http://images.example/cover/540/" + holder.wallpaper.path
        );
        holder.activity.startActivity(intent);
    }
}
