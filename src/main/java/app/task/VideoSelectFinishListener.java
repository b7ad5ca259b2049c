/*
 * Finishes the video selection activity whichever dialog button is pressed.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.VideoSelectActivity;

/**
 * 点击对话框按钮后关闭页面
 */
public final class VideoSelectFinishListener implements DialogInterface.OnClickListener {

    public final VideoSelectActivity activity;

    public VideoSelectFinishListener(VideoSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button of the dialog closes the page.
        activity.finish();
    }
}
