/*
 * Shows the overflow popup for a playlist row and carries out its two actions: removing the entry
 * from the play manager and saving its video to the gallery. Removing an imported entry
 * (12-character key) also deletes its folder and its per-wallpaper settings. Saving runs a
 * SaveWallpaperTask on a new thread; on API 23 to 28 it first asks IndexActivity for storage
 * permission and saves only if that is granted.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.mimetia.R;
import com.mimetia.activity.IndexActivity;
import com.mimetia.myapp;
import com.gardelia.tools.MediaUtils;

import java.io.File;

public final class ItemMenuListener implements View.OnClickListener {
    public final PlaylistAdapter.WallpaperHolder holder;

    public ItemMenuListener(PlaylistAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(holder.activity, holder.menuButton);
        popup.getMenuInflater().inflate(R.menu.menu_wallpaper_item, popup.getMenu());
        SharedPreferences sharedPreferences = holder.activity.getSharedPreferences("杂项", Context.MODE_PRIVATE);
        // The save entry stays hidden unless the "开启壁纸保存" flag in the "杂项" preferences is true; an
        // unset flag counts as false.
        if (!sharedPreferences.getBoolean("开启壁纸保存", false)) {
            popup.getMenu().findItem(R.id.save_wallpaper).setVisible(false);
        }
        popup.setGravity(Gravity.END);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete_wallpaper) {

                    // Only imported entries, with 12-character keys, own a wallpaper_import folder
                    // and a "壁纸设置"+key preferences file; downloaded entries keep their files and
                    // only leave the playlist.
                    if (holder.item.key.length() == 12) {
                        File file = new File(holder.activity.getFilesDir() + "/wallpaper_import/" + holder.item.key + "/");
                        if (file.exists()) {
                            MediaUtils.deleteRecursively(file);
                        }
                        // Clearing wipes every setting stored for this wallpaper, and apply()
                        // writes the change to disk asynchronously.
                        holder.activity.getSharedPreferences("壁纸设置" + holder.item.key, Context.MODE_MULTI_PROCESS)
                                .edit()
                                .clear()
                                .apply();
                    }
                    // Runs for every key length, after any file cleanup.
                    myapp.play_manager.removeSong(holder.item);

                } else if (item.getItemId() == R.id.save_wallpaper) {
                    // Storage permission is requested at runtime only on API 23 to 28; below 23 it
                    // is granted at install, and from 29 the task runs with no request.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Activity activity = holder.activity;
                        // On these API levels, if the host is not IndexActivity, no permission is
                        // asked for and nothing is saved.
                        if (activity instanceof IndexActivity) {
                            ((IndexActivity) activity).requestStoragePermission(new IndexActivity.PermissionCallback() {
                                @Override
                                public void onResult(boolean granted) {
                                    if (granted) {
                                        // The task reads files and writes to the gallery, so it
                                        // runs off the UI thread and reports back through
                                        // UI-thread toasts.
                                        new Thread(new SaveWallpaperTask(holder)).start();
                                    }
                                }
                            });
                        }
                    } else {
                        new Thread(new SaveWallpaperTask(holder)).start();
                    }
                }
                // Every menu item closes the popup and reports the click as handled.
                popup.dismiss();
                return true;
            }
        });
    }
}
