/*
 * Parses the reply that ApkListLoader posts on the UI thread and rebuilds the activity's package
 * list. A toast tells the user when the network or the reply fails.
 */
package com.mimetia.activity;

import app.ui.ToastUtil;

import app.model.DownloadRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApkListResultTask implements Runnable {
    public final ApkListLoader loader;
    public final String response;
    public ApkListResultTask(ApkListLoader loader, String response) {
        this.loader = loader;
        this.response = response;
    }
    @Override
    public final void run() {
        final ManageApkActivity context = loader.activity;
        // The literal "httpErr" marks a failed request; any other string is parsed as JSON.
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only status code 200 replaces the list; any other code keeps the old entries and
                // shows nothing.
                if (jsonObject.getInt("状态码") == 200){
                    // Cleared before refilling so a refresh replaces the list rather than
                    // appending to it.
                    context.apkList.clear();
                    JSONArray jsonArray = jsonObject.optJSONArray("数据");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DownloadRecord temp = new DownloadRecord();
                        temp.id = jsonArray.getJSONObject(i).getString("id");
                        temp.title = jsonArray.getJSONObject(i).getString("name");
                        temp.url = jsonArray.getJSONObject(i).getString("md5");
                        temp.path = jsonArray.getJSONObject(i).getString("size");
                        temp.createdAt = jsonArray.getJSONObject(i).getLong("time");
                        context.apkList.add(temp);
                    }
                    // Reached only if every entry parsed; a JSONException part way through skips
                    // this call.
                    context.adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                ToastUtil.showToast("服务器错误");
                e.printStackTrace();
            }
        }else{
            ToastUtil.showToast("网络错误");
        }
    }
}
