package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;

public final class VideoCardClickListener implements View.OnClickListener {
    public final RankingWallpaperAdapter.WallpaperHolder holder;

    public VideoCardClickListener(RankingWallpaperAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    /**
     * Opens GardeLiaInfoActivity with the item's id and its 540 cover URL, as
     * VideoTileClickListener does. The item is the one last bound to the holder.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(holder.activity, GardeLiaInfoActivity.class);
        intent.putExtra("壁纸id", holder.item.id);
        intent.putExtra("壁纸封面", "http://image.wallpaper-site.example/cover/540/" + holder.item.cover);
        holder.activity.startActivity(intent);
    }
}
