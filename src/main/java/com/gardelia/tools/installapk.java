/*
 * Copies bundled assets to disk, and downloads an APK into the app cache and hands it to the
 * system package installer. downloadApk stores the activity and target file in fields and enqueues
 * an okdownload task. Its listener keeps the total length from infoReady and posts a progress
 * notification on each progress callback. On completion it cancels that notification and calls
 * openFile with the stored file. copyAssetsFile is independent of the download path.
 */
package com.gardelia.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.mimetia.R;
import com.mimetia.myapp;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import app.ui.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class installapk {
    private Activity activity;
    /**
     * Set by downloadApk and read by the listener's taskEnd through installapk.this when the
     * download finishes.
     */
    private File apkFile;

    /**
     * Copies an asset to destinyDirPath + fileName in 1 KB chunks, returning true at end of stream
     * and false on any exception. The name is appended by plain concatenation, so the directory
     * path needs a trailing separator: "/data/x/" + "a.bin" gives /data/x/a.bin.
     */
    public boolean copyAssetsFile(Context context, String assets, String destinyDirPath, String fileName) {
        try {
            InputStream is = context.getAssets().open(assets);
            File dir = new File(destinyDirPath);
            // mkdir creates only the last directory, so the parent of destinyDirPath must already
            // exist.
            if (!dir.exists()) {
                dir.mkdir();
            }
            File target = new File(destinyDirPath + fileName);
            if (!target.exists()) {
                target.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            while (true) {
                // read returns -1 at end of stream, which ends the loop, closes both streams and
                // reports success.
                int byteCount = is.read(buffer);
                if (byteCount > 0) {
                    out.write(buffer, 0, byteCount);
                } else {
                    is.close();
                    out.close();
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Starts an asynchronous download of url into the cache's apk folder and returns at once; the
     * toast is shown before any network work begins.
     */
    public void downloadApk(final Activity activity, String url) {
        this.activity = activity;
        this.apkFile = new File(activity.getCacheDir() + "/apk/apk.apk");
        // A leftover file from an earlier download is removed so the new one is written fresh at
        // the same path.
        if (this.apkFile.exists()) {
            this.apkFile.delete();
        }
        ToastUtil.showToastOnUiThread(activity, "已添加至下载队列，可在通知栏中查看进度");
        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(url, new File(activity.getCacheDir() + "/apk"));
        // Progress callbacks come at most every 300 ms, which limits how often the notification
        // below is rebuilt.
        taskBuilder.setMinIntervalMillisCallbackProcess(300);
        taskBuilder.setConnectionCount(2);
        // Callbacks run on okdownload's worker threads instead of the main thread, so listener
        // code must not touch views directly.
        taskBuilder.setAutoCallbackToUIThread(false);
        // The installer is handed apkFile, so the download is saved under that name.
        taskBuilder.setFilename(this.apkFile.getName());
        taskBuilder.build().enqueue(new DownloadListener4WithSpeed() {
            // Filled in by infoReady. Until then it stays 0, so an earlier progress call would
            // show a zero total and a bar maximum of 0.
            public long totalLength;

            @Override
            public final void taskStart(@NonNull DownloadTask task) {
                showNotification(task.getId(), "等待下载中");
            }

            @Override
            public final void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public final void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public final void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                this.totalLength = info.getTotalLength();
            }

            @Override
            public final void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public final void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public final void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // Sizes are shown in MB with two decimals: currentOffset 5242880 gives 5242880 /
                // 1024 / 1024 = 5.00.
                DecimalFormat df = new DecimalFormat("######0.00");
                float downloaded = currentOffset;
                float total = this.totalLength;
                int id = task.getId();
                String text = df.format(downloaded / 1024.0f / 1024.0f) + "/" + df.format(total / 1024.0f / 1024.0f) + "MB " + taskSpeed.speed();
                // Bytes are divided by 1000 so both values fit setProgress's int arguments. A
                // 314572800-byte file gives max 314572. The same divisor keeps the bar's ratio
                // unchanged.
                int progress = (int) (currentOffset / 1000);
                int max = (int) (this.totalLength / 1000);
                Notification.Builder builder = new Notification.Builder(myapp.getContext());
                builder.setSmallIcon(R.drawable.app);
                builder.setContentTitle("安装包下载中……");
                builder.setContentText(text);
                builder.setProgress(max, progress, false);
                builder.setOngoing(true);
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from Android O. Calling createNotificationChannel again with
                // the same id does not add a duplicate channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("Download...");
                    NotificationChannel notificationChannel = new NotificationChannel("Download...", "download", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // The task id is the notification id, so each call replaces the previous
                // notification for this task, including taskStart's waiting notice.
                notificationManager.notify(id, builder.build());
            }

            @Override
            public final void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // On success the progress notification is removed and the installer is started for
                // the downloaded file.
                if (cause == EndCause.COMPLETED) {
                    int id = task.getId();
                    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(id);
                    installapk.this.openFile(installapk.this.apkFile, activity);
                    return;
                }
                // An error replaces the progress notification with an ongoing error notice. Other
                // end causes, such as cancellation, leave the last notification showing.
                if (cause == EndCause.ERROR) {
                    showNotification(task.getId(), "下载错误");
                }
            }

            // Posts an ongoing notification with the given text under the same id and channel as
            // the progress notification, so it replaces that notification.
            public final void showNotification(int id, String text) {
                Notification.Builder builder = new Notification.Builder(myapp.getContext());
                builder.setSmallIcon(R.drawable.app);
                builder.setContentTitle("APK");
                builder.setContentText(text);
                builder.setOngoing(true);
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId("Download...");
                    NotificationChannel notificationChannel = new NotificationChannel("Download...", "download", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notificationManager.notify(id, builder.build());
            }

            public void onPause() {
            }

            public void onCancel() {
            }
        });
    }

    public void openFile(File fileCache, Context context) {
        Uri contentUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(context, "com.mimetia.xmfileprovider", fileCache);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d("xmxm", contentUri.toString() + " " + fileCache.getPath());
        } else {
            contentUri = Uri.fromFile(fileCache);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
