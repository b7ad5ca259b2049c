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
    private File apkFile;

    public boolean copyAssetsFile(Context mContext, String assets, String destinyDirPath, String fileName) {
        try {
            InputStream is = mContext.getAssets().open(assets);
            File file = new File(destinyDirPath);
            if (!file.exists()) {
                file.mkdir();
            }
            File file2 = new File(destinyDirPath + fileName);
            if (!file2.exists()) {
                file2.createNewFile();
            }
            FileOutputStream fos2 = new FileOutputStream(file2);
            byte[] buffer = new byte[1024];
            while (true) {
                int byteCount = is.read(buffer);
                if (byteCount > 0) {
                    fos2.write(buffer, 0, byteCount);
                } else {
                    is.close();
                    fos2.close();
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

    public void downloadApk(final Activity activity, String adr) {
        this.activity = activity;
        this.apkFile = new File(activity.getCacheDir() + "/apk/apk.apk");
        if (this.apkFile.exists()) {
            this.apkFile.delete();
        }
        ToastUtil.showToastOnUiThread(activity, "已添加至下载队列，可在通知栏中查看进度");
        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(adr, new File(activity.getCacheDir() + "/apk"));
        taskBuilder.setMinIntervalMillisCallbackProcess(300);
        taskBuilder.setConnectionCount(2);
        taskBuilder.setAutoCallbackToUIThread(false);
        // The installer is handed apkFile, so the download is saved under that name.
        taskBuilder.setFilename(this.apkFile.getName());
        taskBuilder.build().enqueue(new DownloadListener4WithSpeed() {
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
                DecimalFormat df = new DecimalFormat("######0.00");
                float Fprogress = (float) currentOffset;
                float Fmax = (float) this.totalLength;
                int id = task.getId();
                String text = df.format(Fprogress / 1024.0f / 1024.0f) + "/" + df.format(Fmax / 1024.0f / 1024.0f) + "MB " + taskSpeed.speed();
                int progress = (int) (currentOffset / 1000);
                int max = (int) (this.totalLength / 1000);
                Notification.Builder builder = new Notification.Builder(myapp.getContext());
                builder.setSmallIcon(R.drawable.app);
                builder.setContentTitle("安装包下载中……");
                builder.setContentText(text);
                builder.setProgress(max, progress, false);
                builder.setOngoing(true);
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setChannelId("Download...");
                    NotificationChannel notificationChannel = new NotificationChannel("Download...", "download", 3);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notificationManager.notify(id, builder.build());
            }

            @Override
            public final void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                if (cause == EndCause.COMPLETED) {
                    int id = task.getId();
                    Activity activity2 = activity;
                    NotificationManager notificationManager = (NotificationManager) activity2.getSystemService("notification");
                    notificationManager.cancel(id);
                    installapk.this.openFile(installapk.this.apkFile, activity2);
                    return;
                }
                if (cause == EndCause.ERROR) {
                    showNotification(task.getId(), "下载错误");
                }
            }

            public final void showNotification(int id, String text) {
                Notification.Builder builder = new Notification.Builder(myapp.getContext());
                builder.setSmallIcon(R.drawable.app);
                builder.setContentTitle("APK");
                builder.setContentText(text);
                builder.setOngoing(true);
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService("notification");
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setChannelId("Download...");
                    NotificationChannel notificationChannel = new NotificationChannel("Download...", "download", 3);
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
        Uri contenUri;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(268435456);
        if (Build.VERSION.SDK_INT >= 24) {
            contenUri = FileProvider.getUriForFile(context, "com.mimetia.xmfileprovider", fileCache);
            intent.addFlags(1);
            Log.d("xmxm", contenUri.toString() + " " + fileCache.getPath());
        } else {
            contenUri = Uri.fromFile(fileCache);
        }
        intent.setDataAndType(contenUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
