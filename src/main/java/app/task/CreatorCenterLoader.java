/*
 * Loads the creator wallpaper list for the creator centre screen. It sends one blocking request
 * and rebuilds the activity's shared items list on the UI thread from the JSON array in the reply.
 * It then waits 800 ms on the calling thread before stopping the pull-to-refresh indicator. Both
 * UI updates are posted from the same thread in order, so the list is refreshed before the spinner
 * stops. The activity's items, adapter, loading view and refresh_layout are all changed here.
 */
package app.task;

import android.view.View;

import com.mimetia.activity.CreatorCenterActivity;
import com.gardelia.tools.ApiClient;

import app.model.LocalVideoRecord;
import app.ui.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取创作壁纸列表
 */
public final class CreatorCenterLoader implements Runnable {

    public final CreatorCenterActivity activity;

    public CreatorCenterLoader(CreatorCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A local reference that the anonymous Runnables below capture.
        CreatorCenterActivity act = this.activity;

        //请求参数 Json=>String
        JSONObject req = ApiClient.buildBaseRequest(act, "创作中心:获取壁纸列表");
        String sReq = req.toString();

        //请求结果
        String result = ApiClient.requestWithRetry(sReq);

        act.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The list is emptied before the result is checked, so any failure ends with an
                // empty list and the loading panel shown.
                act.items.clear();
                // The exact reply "httpErr" means a network failure. Only the loading view is
                // shown for it, with no toast.
                if (!result.equals("httpErr")) {
                    try {
                        JSONArray jr;
                        JSONObject jo = new JSONObject(result);
                        int status = jo.getInt("状态码");
                        if (status == 200) {
                            jr = jo.getJSONArray("数据");
                            // Each array entry becomes one LocalVideoRecord, added in server
                            // order.
                            for (int i = 0; i < jr.length(); i++) {
                                LocalVideoRecord rec = new LocalVideoRecord();
                                rec.id = jr.getJSONObject(i).getString("id");
                                rec.title = jr.getJSONObject(i).getString("name");

                                rec.path = jr.getJSONObject(i).getString("cover");
                                // These reads keep no value. getInt, getString and getDouble still
                                // throw JSONException when a key is missing or has the wrong type.
                                // That ends the loop, keeps the records added so far, and leads to
                                // the "服务器错误" toast.
                                jr.getJSONObject(i).getInt("max_res_level");

                                jr.getJSONObject(i).getString("creator_id");
                                jr.getJSONObject(i).getString("creator_name");
                                jr.getJSONObject(i).getString("creator_face");
                                jr.getJSONObject(i).getDouble("aspect_ratio");
                                // The server counters are stored in these record fields as named:
                                // heat, exp, see, download, favorites and time.
                                rec.resolution = jr.getJSONObject(i).getInt("heat");
                                rec.sizeBytes = jr.getJSONObject(i).getLong("exp");
                                rec.durationMs = jr.getJSONObject(i).getLong("see");
                                rec.addedAt = jr.getJSONObject(i).getLong("download");
                                rec.modifiedAt = jr.getJSONObject(i).getLong("favorites");

                                rec.thumbnail = jr.getJSONObject(i).getString("time") ;
                                act.items.add(rec);
                            }
                        } else {
                            // A non-200 status shows the server's "备注" text and reveals the
                            // loading view.
                            act.loading.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(jo.getString("备注"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        act.loading.setVisibility(View.VISIBLE);
                        ToastUtil.showToast("服务器错误");
                    }
                } else {
                    act.loading.setVisibility(View.VISIBLE);
                }
                // Runs in every branch, so the adapter always reflects the cleared or rebuilt
                // list.
                act.adapter.notifyDataSetChanged();
            }
        });

        // Sleeps on the worker thread, never the UI thread. The spinner therefore stays visible
        // for at least 800 ms after the list update is queued.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        act.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Stops the pull-to-refresh animation whatever the request's outcome.
                act.refresh_layout.setRefreshing(false);
            }
        });

    }

}
