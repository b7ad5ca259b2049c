/*
 * Reports one wallpaper download's progress to GardeLiaInfoActivity and hands a finished file to
 * WallpaperDownloadRunnable. infoReady stores the total length, and progress turns the bytes
 * received so far into a percentage on sizeText and shows the speed on actionText. taskEnd either
 * starts a new thread to process the file or resets the screen after an error.
 */
package app.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.mimetia.activity.GardeLiaInfoActivity;

import app.ui.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * Download callbacks for one wallpaper; only taskEnd, infoReady and progress have bodies, the
 * other overrides are left empty.
 */
public final class WallpaperDownloadListener extends DownloadListener4WithSpeed {
    /**
     * Total bytes of the download, stored by infoReady and divided into by progress to get the
     * percentage.
     */
    public long fileSize;
    /**
     * WallpaperDownloadRunnable reaches the activity through this field as well.
     */
    public final GardeLiaInfoActivity activity;

    public WallpaperDownloadListener(GardeLiaInfoActivity activity) {
        this.activity=activity;
    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull SpeedCalculator taskSpeed) {
        // Only COMPLETED and ERROR are acted on; other end causes, such as a cancel, leave the
        // screen as it is.
        if (cause == EndCause.COMPLETED) {
            //下载成功
            new Thread(new WallpaperDownloadRunnable(this)).start();
        }else if(cause== EndCause.ERROR){
            // The failed download no longer runs, so the next tap starts a new one.
            activity.downloading = false;
            activity.actionText.setText("下载错误");
            ToastUtil.showToast(e.getMessage());
        }
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {

    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        //文件大小
        fileSize=info.getTotalLength();
    }

    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void progress(@NonNull DownloadTask task, long cumulativeOffset, @NonNull SpeedCalculator taskSpeed) {
        // Multiplying before dividing keeps the integer maths exact. For example, 3000000 of
        // 12000000 bytes gives 3000000*100/12000000 = 25, shown as "25%".
        activity.sizeText.setText((int)(cumulativeOffset*100/fileSize)+"%");
        // Shows the speed string from the SpeedCalculator unchanged, in place of the action label.
        activity.actionText.setText(""+taskSpeed.speed());
    }
}
