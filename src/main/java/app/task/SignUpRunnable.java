/*
 * Worker-thread task that registers through "用户:注册" with the activity's phone, typed code and
 * password. On a 200 status it stores the account fields from the reply in the "用户" preferences,
 * broadcasts a user-info refresh locally and closes the screen without an exit animation; other
 * outcomes show a toast. It ends by clearing registering.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetia.activity.SignActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class SignUpRunnable implements Runnable {
    public final SignActivity activity;

    public SignUpRunnable(SignActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "用户:注册");
        JSONObject data = new JSONObject();

        try {
            data.put("手机号", activity.phone);
            data.put("验证码", activity.codeInput.getText().toString());
            data.put("密码", activity.passwordInput.getText().toString());
            json.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = ApiClient.requestWithRetry(json.toString());
        if(!response.equals("httpErr")) {
            try {
                json = new JSONObject(response);
                if(json.getInt("状态码") == 200) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("用户", Context.MODE_PRIVATE).edit();
                    // These fields are read from the top level of the reply; any missing key
                    // throws before apply, so none of them are saved and the catch shows a toast.
                    editor.putString("token", json.getString("token"));
                    editor.putString("id", json.getString("id"));
                    editor.putString("phone", json.getString("phone"));
                    editor.putString("name", json.getString("name"));
                    editor.putString("face", json.getString("face"));
                    editor.putBoolean("show_ad", json.getBoolean("show_ad"));
                    editor.putInt("type", json.getInt("type"));
                    editor.putString("creator_id", json.getString("creator_id"));
                    editor.apply();
                    Intent intent = new Intent();
                    intent.setAction("用户信息刷新");
                    // Local receivers listening for the "用户信息刷新" action can reload the stored user
                    // data.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    activity.finish();
                    // Zero for both animations turns off the transition as the activity closes.
                    activity.overridePendingTransition(0, 0);
                } else {
                    ToastUtil.showToastOnUiThread(activity, json.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }

        // Reached on every response branch, so registration can be retried.
        activity.registering = false;
    }
}
