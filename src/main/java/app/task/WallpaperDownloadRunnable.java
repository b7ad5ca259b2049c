/*
 * Turns a finished download into a saved wallpaper. It reads the file at the cache path
 * download.ing. If a first frame can be decoded, it writes a scaled cover.webp, a copy named
 * wallpaper.mp4 and the wallpaper's info.json into a folder named by "壁纸id" under the files
 * directory, then shows the downloaded state. A file with no decodable frame is deleted, and the
 * screen returns to the not-downloaded state with a toast.
 */
package app.task;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.gardelia.tools.MediaUtils;
import com.mimetia.activity.GardeLiaInfoActivity;

import app.ui.ToastUtil;

import app.timeout.FileUtils;

import java.io.File;

public final class WallpaperDownloadRunnable implements Runnable {
    public final WallpaperDownloadListener downloadListener;

    public WallpaperDownloadRunnable(WallpaperDownloadListener downloadListener){
        this.downloadListener=downloadListener;
    }

    @Override
    public void run() {
        // Any earlier copy of this wallpaper is removed before the check, so an unsupported file
        // also leaves no old files behind.
        File fileTempFolder=new File(downloadListener.activity.getFilesDir()+"/wallpaper_downloaded/"+downloadListener.activity.getIntent().getStringExtra("壁纸id")+"/");
        if(fileTempFolder.exists()){
            //清空文件夹
            MediaUtils.deleteRecursively(fileTempFolder);
        }
        // This one cache path is used by the frame check, the copy and both delete calls below.
        String mediaPath=downloadListener.activity.getCacheDir()+"/download.ing";
        //检查是否支持此视频
        boolean videoSupported=false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap coverBitmap = null;
        try {
            retriever.setDataSource(mediaPath);
            // The frame at time 0 serves both as the support check and as the cover image. Any
            // exception leaves coverBitmap null, which counts as unsupported.
            coverBitmap=retriever.getFrameAtTime(0);
        } catch (Exception e) {

        } finally {
            // Released on every path, a file that can't be opened included.
            try { retriever.release(); } catch (Exception ignored) { }
        }
        if(coverBitmap!=null){
            videoSupported=true;
        }
        if(videoSupported){
            //创建目录
            fileTempFolder.mkdirs();
            //提取封面
            Bitmap coverBitmapScaled=MediaUtils.scaleBitmap(coverBitmap);
            MediaUtils.saveBitmapAsWebp(downloadListener.activity.getFilesDir()+"/wallpaper_downloaded/"+downloadListener.activity.getIntent().getStringExtra("壁纸id")+"/cover.webp",coverBitmapScaled);
            MediaUtils.copyFile(downloadListener.activity.getCacheDir()+"/download.ing",downloadListener.activity.getFilesDir()+"/wallpaper_downloaded/"+downloadListener.activity.getIntent().getStringExtra("壁纸id")+"/wallpaper.mp4");
            // Removed only after the copy is written, so the cache keeps no leftover download.
            new File(downloadListener.activity.getCacheDir()+"/download.ing").delete();
            //更新下载时间
            downloadListener.activity.mWallpaper.downloadTime=System.currentTimeMillis();
            FileUtils.writeStringToFile(downloadListener.activity.mWallpaper.toJson(),downloadListener.activity.getFilesDir()+"/wallpaper_downloaded/"+downloadListener.activity.getIntent().getStringExtra("壁纸id")+"/info.json");
            downloadListener.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because this code runs on the thread started by
                    // taskEnd.
                    downloadListener.activity.showDownloadedState();
                }
            });

        }else{
            // The unsupported file is dropped from the cache and not copied anywhere.
            new File(downloadListener.activity.getCacheDir()+"/download.ing").delete();
            downloadListener.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset on the UI thread together with the not-downloaded view, as taskEnd
                    // does for an error.
                    downloadListener.activity.downloading=false;
                    downloadListener.activity.showNotDownloadedState();
                    ToastUtil.showToast("下载失败:不支持的视频");
                }
            });
        }

    }
}
