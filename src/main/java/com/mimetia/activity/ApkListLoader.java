/*
 * Fetches the package list on a worker thread, then posts the raw reply to the UI thread and, 800
 * ms later, posts the end of the refresh.
 */
package com.mimetia.activity;

import com.gardelia.tools.ApiClient;

public final class ApkListLoader implements Runnable{
    public final ManageApkActivity activity;
    public ApkListLoader(ManageApkActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        String response = ApiClient.requestWithRetry(ApiClient.buildBaseRequest(activity,"管理安装包:获取安装包列表").toString());
        activity.runOnUiThread(new ApkListResultTask(this,response));
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Posted even if the sleep is interrupted, so the refresh always ends.
        activity.runOnUiThread(new ApkRefreshStopTask(this));
    }
}
