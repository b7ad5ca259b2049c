/*
 * Opens the online wallpaper detail screen when a downloaded wallpaper's cover is tapped, passing
 * only the item id as the wallpaper-id extra, with no cover address, unlike
 * OpenWallpaperCoverClickListener.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;

/**
 * 动画壁纸——点击封面打开详情页面
 */
public final class OpenVideoInfoClickListener implements View.OnClickListener {
    public final DownloadedAdapter.DownloadedHolder holder;

    public OpenVideoInfoClickListener(DownloadedAdapter.DownloadedHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        //打开
        Intent intent = new Intent();
        intent.setClass(holder.activity, GardeLiaInfoActivity.class);
        intent.putExtra("壁纸id", holder.item.id);
        holder.activity.startActivity(intent);
    }
}
