/*
 * Runs on a worker thread started by MineFragment's exit row. It clears the system wallpaper,
 * posts a success or failure toast and dismisses IndexActivity's loading dialog on the main
 * thread. It then finishes the fragment's activity whether or not the clear worked. UI work goes
 * through runOnUiThread because run executes off the main thread.
 */
package app.feed;

import android.app.Activity;
import android.app.WallpaperManager;

import app.ui.ToastUtil;

import com.mimetia.activity.IndexActivity;

import java.io.IOException;

public final class WallpaperClearTask implements Runnable {

    /**
     * The activity is fetched again from this fragment at each step, since the fragment can be
     * detached or its activity destroyed while the clear runs.
     */
    public final MineFragment fragment;

    public WallpaperClearTask(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean success;
        WallpaperManager wm = WallpaperManager.getInstance(fragment.getActivity());
        try {
            // 清除壁纸
            wm.clear();
            success = true;

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
            // 更新UI需要在主线程中执行
            Activity activity = fragment.getActivity();
            // Skips posting when the activity is null or destroyed, so neither the toast nor the
            // dismissal happens then.
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        // Checked again on the main thread, because the activity can change
                        // between posting and running.
                        if (fragment.getActivity() instanceof IndexActivity) {
                            ((IndexActivity) fragment.getActivity()).loadingDialog.dismiss();
                        }
                        ToastUtil.showToast("关闭失败");
                    }
                });
            }
        }

        // 更新UI需要在主线程中执行
        if (success) {
            Activity activity = fragment.getActivity();
            if (activity != null && !activity.isDestroyed()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getActivity() instanceof IndexActivity) {
                            ((IndexActivity) fragment.getActivity()).loadingDialog.dismiss();
                        }
                        ToastUtil.showToast("关闭成功");
                    }
                });
            }
        }

        // Finishes the activity after both outcomes; a null activity means the fragment is already
        // detached, so nothing is finished.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
