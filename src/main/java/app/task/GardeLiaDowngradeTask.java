/*
 * Sends a blocking request to downgrade the wallpaper whose id came with the edit activity's
 * intent. On a 200 status, the UI thread shows a success toast, sets result code 792 and finishes
 * the activity. Other outcomes only show a toast and leave the activity open.
 */
package app.task;

import com.mimetia.activity.GardeLiaEditActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将壁纸分辨率降级至1080P
 */
public final class GardeLiaDowngradeTask implements Runnable {

    public final GardeLiaEditActivity activity;

    public GardeLiaDowngradeTask(GardeLiaEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        //请求参数 Json=>String
        JSONObject req = ApiClient.buildBaseRequest(activity, "管理壁纸:降级1080");

        JSONObject data = new JSONObject();
        try {
            // The wallpaper id comes from the launching intent's extra.
            data.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            req.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sReq = req.toString();

        //请求结果
        final String result = ApiClient.requestWithRetry(sReq);

        //UI渲染
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exact reply "httpErr" is taken as a network failure.
                if (!result.equals("httpErr")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("状态码");

                        if (status == 200) {
                            ToastUtil.showToast("降级成功");
                            // The caller receives 792 as the result code in its activity-result
                            // callback. No data intent is attached.
                            activity.setResult(792);
                            activity.finish();
                        } else {
                            ToastUtil.showToast(jsonObject.getString("备注"));
                        }

                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                } else {
                    // On network failure the activity stays open, and no dialog is dismissed here.
                    ToastUtil.showToast( "网络错误");
                }
            }
        });

    }
}
