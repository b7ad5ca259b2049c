/*
 * Finishes the video selection activity when its dialog is cancelled, for example with the back
 * key or an outside touch.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.VideoSelectActivity;

/**
 * 对话框取消时关闭页面
 */
public final class VideoSelectCancelListener implements DialogInterface.OnCancelListener {
    public final VideoSelectActivity activity;

    public VideoSelectCancelListener(VideoSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Finishing the page means a cancelled dialog cannot leave the user on the selection
        // screen.
        activity.finish();
    }
}
