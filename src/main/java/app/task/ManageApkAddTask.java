/*
 * Sends a new installation package's name, md5 and size to the server, blocking on the calling
 * thread. On success the UI thread closes the add dialog and reloads the package list. Every
 * failure shows the raw reply or exception-time reply text in a long Toast rather than through
 * ToastUtil.
 */
package app.task;

import android.widget.Toast;

import com.mimetia.activity.ManageApkActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增安装包请求
 */
public final class ManageApkAddTask implements Runnable {

    public final ManageApkActivity activity;
    public final String name;
    public final String md5;
    public final String size;

    public ManageApkAddTask(ManageApkActivity activity, String name, String md5, String size) {
        this.activity = activity;
        this.name = name;
        this.md5 = md5;
        this.size = size;
    }

    @Override
    public void run() {
        //请求参数 Json=>String
        JSONObject req = ApiClient.buildBaseRequest(activity, "管理安装包:添加安装包");
        //数据部分
        JSONObject dataO = new JSONObject();
        try {
            dataO.put("name", name);
            dataO.put("md5", md5);
            // The size is sent as the string typed by the user, not as a number.
            dataO.put("size", size);
            req.put("数据", dataO);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sReq = req.toString();

        //请求结果
        final String result = ApiClient.requestWithRetry(sReq);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The exact reply "httpErr" is shown as-is and stops further handling.
                if (result.equals("httpErr")) {
                    Toast.makeText(activity, result, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("状态码");

                    if (status == 200) {
                        // The dialog closes only on a 200 status, so a failed add keeps the user's
                        // input in place.
                        activity.addDialog.dismiss();
                        activity.loadApks();
                    } else {
                        // Non-200 and unparsable replies show the whole reply text, not only a
                        // "备注" field.
                        Toast.makeText(activity, result, Toast.LENGTH_LONG)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, result, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }
}
