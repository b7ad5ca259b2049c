/*
 * Loads the list of blocked wallpapers into the activity's shared wallpaperList on the UI thread.
 * It reuses CategoryRecord fields to hold wallpaper data. After the list update is posted, it
 * sleeps 800 ms on the calling thread, then clears the activity's loading flag and stops the
 * refresh indicator. The activity can use that flag to avoid overlapping loads while one is still
 * in progress.
 */
package app.task;

import com.mimetia.activity.ManageBanWallpaperActivity;
import com.gardelia.tools.ApiClient;

import app.model.CategoryRecord;
import app.ui.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取屏蔽壁纸列表
 */
public final class ManageBanWallpaperLoader implements Runnable {

    public final ManageBanWallpaperActivity activity;

    public ManageBanWallpaperLoader(ManageBanWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ManageBanWallpaperActivity act = this.activity;

        //请求参数 Json=>String
        JSONObject req = ApiClient.buildBaseRequest(act, "管理壁纸:获取屏蔽壁纸列表");
        String sReq = req.toString();

        //请求结果
        String result = ApiClient.requestWithRetry(sReq);

        act.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Clearing happens first, so any failure leaves the list empty.
                act.wallpaperList.clear();
                if (!result.equals("httpErr")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        int status = jo.getInt("状态码");

                        if (status == 200) {
                            // optJSONArray returns null instead of throwing when "数据" is absent or
                            // not an array.
                            JSONArray jr = jo.optJSONArray("数据");

                            for (int i = 0; i < jr.length(); i++) {
                                CategoryRecord rec = new CategoryRecord();
                                rec.id = jr.getJSONObject(i).getString("id");
                                rec.name = jr.getJSONObject(i).getString("name");

                                // Field mapping: cover goes to icon, heat to count, and
                                // creator_name to color.
                                rec.icon = jr.getJSONObject(i).getString("cover");
                                rec.count = jr.getJSONObject(i).getInt("heat");
                                rec.color = jr.getJSONObject(i).getString("creator_name");

                                // Records keep server order. A non-200 status shows no toast and
                                // leaves the list empty.
                                act.wallpaperList.add(rec);
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast("网络错误");
                }

                // Runs in every branch, so the adapter always matches the list.
                act.adapter.notifyDataSetChanged();
            }
        });

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        act.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The flag is reset only after the delay, together with the spinner.
                act.loading = false;
                act.refreshLayout.setRefreshing(false);
            }
        });

    }

}
