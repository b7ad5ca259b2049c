/*
 * Handles a tap on one resolution option, using the same tests as ResolutionAdapter's binding. An
 * available option becomes the wallpaper's resource: the size and resolution texts are updated,
 * any current media player is torn down and playback restarts from the new source. The choice is
 * also saved as a preference and the sheet is closed. An unavailable option whose source text is
 * "登录可用" opens the login screen and closes the sheet. Other unavailable options toast that text,
 * and a level above the device's gets a fixed toast.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mimetia.activity.LoginOrSignActivity;
import com.mimetia.myapp;
import com.gardelia.tools.MediaUtils;

import app.model.ResourceInfo;
import app.task.GardeLiaSheetListener;
import app.ui.ToastUtil;

public final class ResolutionClickListener implements View.OnClickListener {
    public final ResolutionAdapter.ResolutionHolder holder;

    public ResolutionClickListener(ResolutionAdapter.ResolutionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {

        if (myapp.h264_level >= this.holder.item.level) {
            if (this.holder.item.available) {
                // The cast requires the adapter's callback to be a GardeLiaSheetListener;
                // any other ResolutionCallback throws here.
                GardeLiaSheetListener sheetListener = (GardeLiaSheetListener) this.holder.adapter.callback;
                ResourceInfo info = this.holder.item;
                sheetListener.activity.mWallpaper.resource = info;
                String fileSizeText = String.format("%.2f", info.size * 1.0D / 1024) + "MB";
                sheetListener.activity.sizeText.setText(fileSizeText);
                String resLabel = MediaUtils.resolutionLabel(info.resLevel);
                sheetListener.activity.resolutionText.setText(resLabel);
                // The existing player is stopped, reset, released and cleared before startPlayback
                // is called. The overlay is shown only while the activity is not finishing.
                if (sheetListener.activity.mediaPlayer != null) {
                    if (!sheetListener.activity.isFinishing()) {
                        sheetListener.activity.overlayLayout.setVisibility(View.VISIBLE);
                    }
                    sheetListener.activity.mediaPlayer.stop();
                    sheetListener.activity.mediaPlayer.reset();
                    sheetListener.activity.mediaPlayer.release();
                    sheetListener.activity.mediaPlayer = null;
                }
                sheetListener.activity.startPlayback(sheetListener.activity.mWallpaper.resource.source);
                // Stores resLevel, not the label, under a key equal to the preference file name.
                sheetListener.activity.getSharedPreferences("用户偏好分辨率", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("用户偏好分辨率", info.resLevel)
                        .apply();
                sheetListener.dialog.cancel();
                // Closing the sheet is paired with clearing resolutionSheetOpen on the activity;
                // both branches that cancel the dialog do both.
                sheetListener.activity.resolutionSheetOpen = false;
            } else if (this.holder.item.source.equals("登录可用")) {
                Intent intent = new Intent();
                intent.setClass(holder.adapter.activity, LoginOrSignActivity.class);
                holder.adapter.activity.startActivity(intent);
                GardeLiaSheetListener sheetListener = (GardeLiaSheetListener) this.holder.adapter.callback;
                sheetListener.dialog.cancel();
                sheetListener.activity.resolutionSheetOpen = false;
            } else {
                ToastUtil.showToast(this.holder.item.source);
            }
        } else {
            ToastUtil.showToast("该分辨率在当前设备上不可用");
        }
    }
}
