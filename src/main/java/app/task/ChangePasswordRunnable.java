/*
 * Worker-thread task that sends the old and new passwords from the activity's inputs to "用户:修改密码".
 * On a 200 status it saves the returned token in the "用户" preferences and closes the screen; every
 * other response outcome shows a toast. It ends by clearing the activity's submitting flag.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimetia.activity.ChangePasswordActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class ChangePasswordRunnable implements Runnable {
    public final ChangePasswordActivity activity;

    public ChangePasswordRunnable(ChangePasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "用户:修改密码");
        JSONObject data = new JSONObject();

        try {
            data.put("old_password", activity.oldPasswordInput.getText().toString());
            data.put("new_password", activity.newPasswordInput.getText().toString());
            json.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The code treats the literal "httpErr" as a failed request; any other text is parsed as
        // the JSON reply.
        String response = ApiClient.requestWithRetry(json.toString());
        if(!response.equals("httpErr")) {
            try {
                json = new JSONObject(response);
                if(json.getInt("状态码") == 200) {
                    JSONObject resultData = json.getJSONObject("数据");
                    SharedPreferences.Editor editor = activity.getSharedPreferences("用户", Context.MODE_PRIVATE).edit();
                    // The token comes from the nested "数据" object; a missing key throws into the
                    // catch below, so nothing is saved and the activity stays open.
                    editor.putString("token", resultData.getString("token"));
                    editor.apply();
                    ToastUtil.showToastOnUiThread(activity, "密码修改成功");
                    activity.finish();
                } else {
                    ToastUtil.showToastOnUiThread(activity, json.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }

        // Reached after the success, server and network branches alike, so the activity can accept
        // another submit.
        activity.submitting = false;
    }
}
