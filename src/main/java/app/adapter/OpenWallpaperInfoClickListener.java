/*
 * Opens a detail screen for a playlist entry, choosing the screen by the length of the entry's
 * key. A 10-character key opens the online wallpaper detail, a 12-character key opens the local
 * wallpaper detail, and a key of any other length makes the tap do nothing. In both cases the key
 * itself is passed as the wallpaper-id extra.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.mimetia.activity.LocalWallpaperInfoActivity;
import com.mimetia.activity.GardeLiaInfoActivity;

/**
 * 壁纸——点击封面打开详情页面
 */
public final class OpenWallpaperInfoClickListener implements View.OnClickListener {
    public final PlaylistAdapter.WallpaperHolder holder;

    public OpenWallpaperInfoClickListener(PlaylistAdapter.WallpaperHolder holder){
        this.holder = holder;
    }

    /**
     * 点击
     * @param view 视图
     */
    @Override
    public final void onClick(View view) {
        //判断是否为在线壁纸
        if(holder.item.key.length() == 10) {
            //打开在线壁纸详情
            Intent intent = new Intent();
            intent.setClass(holder.activity, GardeLiaInfoActivity.class);
            intent.putExtra("壁纸id", holder.item.key);
            holder.activity.startActivity(intent);
        }else if(holder.item.key.length() == 12){
            //打开本地壁纸详情
            Intent intent = new Intent();
            intent.setClass(holder.activity, LocalWallpaperInfoActivity.class);
            intent.putExtra("壁纸id", holder.item.key);
            holder.activity.startActivity(intent);
        }
    }
}
