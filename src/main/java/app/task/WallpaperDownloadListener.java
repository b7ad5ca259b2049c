package app.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mimetia.activity.GardeLiaInfoActivity;

import app.ui.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * Download callbacks for one wallpaper; only e, h and p have bodies, the other overrides are left
 * empty.
 */
public final class WallpaperDownloadListener extends y1.b_2 {
    public long fileSize;
    public final GardeLiaInfoActivity activity;

    public WallpaperDownloadListener(GardeLiaInfoActivity activity) {
        this.activity=activity;
    }

    @Override
    public void c(@NonNull n1.b_2 task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void e(@NonNull n1.b_2 task, @NonNull q1.a_2 cause, @Nullable Exception e) {
        // On COMPLETED, checking and storing the file runs on a new thread because it does file
        // and media work.
        if (cause == q1.a_2.COMPLETED) {
            //下载成功
            new Thread(new WallpaperDownloadRunnable(this)).start();
        }else if(cause== q1.a_2.ERROR){
            activity.actionText.setText("下载错误");
            ToastUtil.showToast(e.getMessage());
        }
    }

    @Override
    public void f(@NonNull n1.b_2 task) {

    }

    @Override
    public void g(@NonNull n1.b_2 task, int blockIndex, int contentLength, @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void h(@NonNull p1.c_2 info) {
        //文件大小
        fileSize=info.e();
    }

    @Override
    public void i() {

    }

    @Override
    public void l() {

    }

    @Override
    public void p(@NonNull n1.b_2 task, long cumulativeOffset, @NonNull n1.f_2 taskSpeed) {
        // Example: 2621440 of 10485760 bytes gives 25%; multiplying before dividing keeps the
        // integer result from dropping to 0.
        activity.sizeText.setText((int)(cumulativeOffset*100/fileSize)+"%");
        activity.actionText.setText(""+taskSpeed.d());
    }
}
