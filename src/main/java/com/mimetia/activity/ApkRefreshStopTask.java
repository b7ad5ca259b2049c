/*
 * Ends a refresh on the UI thread: it clears the activity's loading flag so loadApks can start
 * again, and hides the spinner.
 */
package com.mimetia.activity;

public final class ApkRefreshStopTask implements Runnable {
    public final ApkListLoader loader;
    public ApkRefreshStopTask(ApkListLoader loader) {
        this.loader = loader;
    }
    @Override
    public final void run() {
        ManageApkActivity activity = loader.activity;
        activity.loading = false;
        activity.refreshLayout.setRefreshing(false);
    }
}
