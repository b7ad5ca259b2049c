/*
 * Shows the more-options popup for a downloaded wallpaper and carries out the chosen action.
 * Delete removes the wallpaper's download directory and its per-wallpaper preferences. It also
 * removes the wallpaper from myapp.play_manager using a FeatureFlag keyed by its id, then sends a
 * local broadcast. Save exports the video on a worker thread through SaveWallpaperToMoviesTask. On
 * API levels from M up to before Q it first asks the parent IndexActivity for storage permission.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetia.R;
import com.gardelia.tools.MediaUtils;
import com.mimetia.activity.IndexActivity;
import com.mimetia.myapp;

import app.model.FeatureFlag;

import java.io.File;

/**
 * 动画壁纸——点击菜单
 */
public final class WallpaperMenuClickListener implements View.OnClickListener {
    public final DownloadedAdapter.DownloadedHolder holder;

    public WallpaperMenuClickListener(DownloadedAdapter.DownloadedHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu menu = new PopupMenu(holder.activity, holder.moreButton);
        menu.getMenuInflater().inflate(R.menu.popup_wallpaper, menu.getMenu());
        // The save item is hidden unless a boolean preference, false by default, turns it on.
        if(!holder.activity.getSharedPreferences("杂项", Context.MODE_PRIVATE).getBoolean("开启壁纸保存", false)){
            menu.getMenu().findItem(R.id.save).setVisible(false);
        }
        menu.setGravity(Gravity.END);
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete){
                    //删除壁纸目录
                    File dir = new File(holder.activity.getFilesDir() + "/wallpaper_downloaded/" + holder.item.id + "/");
                    if(dir.exists()){
                        MediaUtils.deleteRecursively(dir);
                    }
                    //删除设置文件
                    holder.activity.getSharedPreferences("壁纸设置" + holder.item.id, Context.MODE_MULTI_PROCESS).edit().clear().apply();
                    //从播放列表移除
                    FeatureFlag song = new FeatureFlag();
                    song.key = holder.item.id;
                    myapp.play_manager.removeSong(song);
                    //广播壁纸删除
                    Intent intent = new Intent();
                    intent.setAction("壁纸删除");
                    LocalBroadcastManager.getInstance(holder.activity).sendBroadcast(intent);
                }else if(item.getItemId() == R.id.save) {
                    //导出壁纸到相册
                    //新版文件访问/低版文件访问
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        new Thread(new SaveWallpaperToMoviesTask(holder)).start();
                    } else {
                        FragmentActivity fatherActivity = holder.adapter.activity;
                        //向父级请求权限
                        if(fatherActivity instanceof IndexActivity){
                            ((IndexActivity) fatherActivity).requestStoragePermission(new IndexActivity.PermissionCallback() {
                                @Override
                                public void onResult(boolean granted) {
                                    if(granted){
                                        new Thread(new SaveWallpaperToMoviesTask(holder)).start();
                                    }
                                }
                            });
                        }
                    }
                }
                // Returning true marks the click as handled. The popup is dismissed for every
                // item, including one that matches neither branch.
                menu.dismiss();
                return true;
            }
        });
    }
}
