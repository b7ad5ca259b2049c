/*
 * Holds an engine and a message so the engine's toast can be shown later from a Handler, always
 * with the long duration.
 */
package com.mimetia.service;

import android.widget.Toast;

/**
 * 通过 Handler 在主线程显示提示信息的 Runnable。
 */
public final class ToastRunnable implements Runnable {
    public final GardeLiaService.VideoEngine owner;
    public final String message;
    public final int duration = Toast.LENGTH_LONG;

    public ToastRunnable(GardeLiaService.VideoEngine owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        owner.showToast(duration, message);
    }
}
