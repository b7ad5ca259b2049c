/*
 * Copies a playlist entry's wallpaper.mp4 into the gallery through MediaUtils.saveVideoToGallery
 * and reports the result as a toast posted to the UI thread. It is a Runnable because callers
 * start it on a new thread. The key length picks the source: 10 characters for a downloaded
 * wallpaper and 12 for an imported one, each with its own info.json that supplies the saved file
 * name.
 */
package app.adapter;

import app.model.VideoMeta;
import app.model.Wallpaper;
import app.ui.ToastUtil;

import app.timeout.FileUtils;

import com.gardelia.tools.MediaUtils;

import java.io.File;

public final class SaveWallpaperTask implements Runnable {
    public final PlaylistAdapter.WallpaperHolder holder;

    public SaveWallpaperTask(PlaylistAdapter.WallpaperHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        String videoFileName;
        String mp4VideoPath;
        if (holder.item.key.length() == 10) {
            File file = new File(holder.activity.getFilesDir() + "/wallpaper_downloaded/" + holder.item.key + "/info.json");
            // A missing info.json ends the task with a "壁纸不存在" toast, and nothing is saved.
            if (!file.exists()) {
                ToastUtil.showToastOnUiThread(holder.activity, "壁纸不存在");
                return;
            }
            Wallpaper wallpaperMeta = Wallpaper.parse(FileUtils.readFileToString(file.getPath()));
            // The creator's name goes in only when it differs from the fixed leading prefix, so
            // that prefix never appears twice; e.g. creator A, name B and resolution label R give
            // the prefix, then A_B_R.mp4.
            String creatorPrefix = wallpaperMeta.creatorName + "_";
            if (creatorPrefix.equals("示例应用_")) {
                creatorPrefix = "";
            }
            videoFileName = "示例应用_" + creatorPrefix + wallpaperMeta.name + "_" + MediaUtils.resolutionLabel(wallpaperMeta.resource.resLevel) + ".mp4";
            // The video path uses the id read from info.json, whereas info.json itself was found
            // through the playlist key.
            mp4VideoPath = holder.activity.getFilesDir() + "/wallpaper_downloaded/" + wallpaperMeta.id + "/wallpaper.mp4";

        } else if (holder.item.key.length() == 12) {
            File file = new File(holder.activity.getFilesDir() + "/wallpaper_import/" + holder.item.key + "/info.json");
            if (!file.exists()) {
                ToastUtil.showToastOnUiThread(holder.activity, "壁纸不存在");
                return;
            }
            VideoMeta videoMeta = VideoMeta.parse(FileUtils.readFileToString(file.getPath()));
            // Imported videos are saved under their own name, with no prefix or resolution label.
            videoFileName = videoMeta.name + ".mp4";
            mp4VideoPath = holder.activity.getFilesDir() + "/wallpaper_import/" + holder.item.key + "/wallpaper.mp4";

        } else {
            videoFileName = "";
            mp4VideoPath = "";
        }
        // Whatever the branch, exactly one toast reports success or "保存失败".
        if (MediaUtils.saveVideoToGallery(holder.activity, mp4VideoPath, videoFileName)) {
            ToastUtil.showToastOnUiThread(holder.activity, "已保存至/根目录/Movies/示例应用/");
        } else {
            ToastUtil.showToastOnUiThread(holder.activity, "保存失败");
        }
    }
}
