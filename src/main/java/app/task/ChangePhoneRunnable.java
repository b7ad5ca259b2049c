/*
 * Worker-thread task that submits a phone number change to "用户:修改手机号" with the new number and the
 * codes sent to the old and new numbers. On a 200 status it stores a masked copy of the new
 * number, tells local listeners to refresh user info, and closes with a result code; other
 * outcomes show a toast. It ends by clearing the activity's submitting flag.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetia.activity.ChangePhoneActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

/**
 * << 修改手机号 >> 修改手机号
 **/
public final class ChangePhoneRunnable implements Runnable {
    // - 字段值
    public final ChangePhoneActivity activity;

    // - 方法
    public ChangePhoneRunnable(ChangePhoneActivity activity) {
        this.activity = activity;
    }

    /**
     * 实现的方法
     */
    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "用户:修改手机号");
        JSONObject data = new JSONObject();

        // - json
        try {
            data.put("新手机号", activity.newPhoneInput.getText().toString());
            data.put("原验证码", activity.oldCodeInput.getText().toString());
            data.put("新验证码", activity.newCodeInput.getText().toString());
            json.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // - 网络
        String response = ApiClient.requestWithRetry(json.toString());
        // The literal "httpErr" marks a failed request; anything else is parsed as JSON.
        if (!response.equals("httpErr")) {
            try {
                json = new JSONObject(response);
                if (json.getInt("状态码") == 200) {
                    StringBuilder maskedPhone = new StringBuilder(activity.newPhoneInput.getText().toString());
                    // Masks characters 3 to 6, so "13812345678" becomes "138****5678". An input
                    // shorter than three characters makes replace throw, which lands in the catch
                    // below.
                    maskedPhone.replace(3, 7, "****");
                    SharedPreferences.Editor editor = activity.getSharedPreferences("用户", Context.MODE_PRIVATE).edit();
                    editor.putString("phone", maskedPhone.toString());
                    // commit writes synchronously, so the masked number is stored before the
                    // refresh broadcast goes out.
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setAction("用户信息刷新");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    ToastUtil.showToastOnUiThread(activity, "手机号修改成功");
                    // The caller receives result code 5687 in its activity result.
                    activity.setResult(5687);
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

        // Reached on every response branch, so another submit is possible.
        activity.submitting = false;
    }
}
