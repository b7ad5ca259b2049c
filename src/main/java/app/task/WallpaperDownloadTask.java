/*
 * Reports a download to the server and, only on status 200, starts or cancels the wallpaper
 * download on the UI thread. run waits on the report request on its own thread. The UI runnable
 * then uses the activity's downloading flag as a toggle: it cancels a running DownloadTask or
 * builds a new one that writes into the cache directory and reports to WallpaperDownloadListener.
 */
package app.task;

import android.net.Uri;
import android.view.View;

import com.mimetia.activity.GardeLiaInfoActivity;
import com.mimetia.myapp;
import com.gardelia.tools.ApiClient;

import com.liulishuo.okdownload.DownloadTask;
import app.ui.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperDownloadTask implements Runnable {
    public final GardeLiaInfoActivity activity;

    public WallpaperDownloadTask(GardeLiaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every press sends this report, a cancelling press too, so a cancel also waits on the
        // network and is dropped when the report fails.
        JSONObject jsonObject = ApiClient.buildBaseRequest(activity, "壁纸:下载上报");
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            jsonObject.put("数据", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(jsonObject.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject3 = new JSONObject(response);
                if (jsonObject3.getInt("状态码") == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            String source = activity.mWallpaper.resource.source;
                            // A second tap while downloading cancels the running download
                            if (activity.downloading) {
                                if (activity.downloadTask != null) {
                                    activity.downloadTask.cancel();
                                    // The not-downloaded view and file info are restored after a
                                    // cancel only in the "网络未下载" state.
                                    if (activity.downloadState.equals("网络未下载")) {
                                        activity.showNotDownloadedState();
                                        activity.showFileInfo();
                                    }
                                }
                                // downloading toggles: it is true while a download runs and false
                                // after a cancel.
                                activity.downloading = false;
                                return;
                            }
                            activity.downloading = true;
                            // From here sizeText and actionText serve as progress readouts,
                            // starting from zero.
                            activity.downloadIcon.setVisibility(View.GONE);
                            activity.sizeText.setText("0%");
                            activity.actionText.setText("0.00MB/S");
                            // Any earlier task is cancelled and dropped so only one task writes
                            // download.ing.
                            if (activity.downloadTask != null) {
                                activity.downloadTask.cancel();
                                activity.downloadTask = null;
                            }
                            // A leftover download.ing is removed so the new task does not find an
                            // older file under the same name.
                            File file = new File(activity.getCacheDir() + "/download.ing");
                            if (file.exists()) {
                                file.delete();
                            }
                            String proxyUrl = myapp.proxy.getProxyUrl(source);
                            Uri fromFile = Uri.fromFile(activity.getCacheDir());
                            // The URL comes from myapp.proxy for the source. The task uses one
                            // connection into cacheDir/download.ing and delivers progress
                            // callbacks on the UI thread no more often than every 300 ms.
                            activity.downloadTask = new DownloadTask.Builder(proxyUrl, fromFile).setReadBufferSize(4096).setFlushBufferSize(16384)
                                    .setSyncBufferSize(65536).setSyncBufferIntervalMillis(2000).setAutoCallbackToUIThread(true)
                                    .setMinIntervalMillisCallbackProcess(300).setFilename("download.ing").setPassIfAlreadyCompleted(true)
                                    .setConnectionCount(1).build();
                            activity.downloadTask.enqueue(new WallpaperDownloadListener(activity));
                        }
                    });
                } else {
                    // A non-200 status shows the server's "备注"; a body that isn't JSON or lacks
                    // the keys lands in the catch and shows "服务器错误".
                    ToastUtil.showToastOnUiThread(activity, jsonObject3.getString("备注"));
                }
            } catch (Exception e2) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }
        // Cleared on every outcome, on this worker thread, right after any UI work is posted, so
        // it can be false before the toggle above has run.
        activity.downloadInProgress = false;
    }
}
