/*
 * Opens the online wallpaper detail screen when a list card is tapped, passing the item id and a
 * 540-size cover address built the same way WallpaperListAdapter builds the cover it shows.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;

/**
 * 壁纸列表——点击壁纸封面，打开壁纸详情页面
 */
public final class OpenWallpaperCoverClickListener implements View.OnClickListener {
    public final WallpaperListAdapter.WallpaperViewHolder holder;

    public OpenWallpaperCoverClickListener(WallpaperListAdapter.WallpaperViewHolder holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        //打开
        Intent intent = new Intent();
        intent.setClass(holder.activity, GardeLiaInfoActivity.class);
        intent.putExtra("壁纸id", holder.item.id);
        // The extra holds a full address, not the bare cover name stored on the item.
        intent.putExtra("壁纸封面", "http://image.wallpaper-cdn.example/cover/540/" + holder.item.cover);
        holder.activity.startActivity(intent);
    }
}
