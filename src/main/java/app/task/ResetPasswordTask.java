/*
 * Submits the phone number, SMS code and new password from the forgot-password screen. On status
 * 200 the reply's login fields (token, id, phone, name, face, show_ad, type, creator_id) are
 * written to the "用户" shared preferences. A local "用户信息刷新" broadcast is then sent, and the
 * activity closes with no transition animation. Other outcomes show a toast: the server's 备注 text,
 * a server error, or a network message. submitting is cleared at the end on every path.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mimetia.activity.ForgotPasswordActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class ResetPasswordTask implements Runnable {
   public final ForgotPasswordActivity activity;

   public ResetPasswordTask(ForgotPasswordActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      JSONObject request = ApiClient.buildBaseRequest(activity, "用户:找回密码");
      JSONObject data = new JSONObject();

      try {
         data.put("手机号", activity.phone);
         data.put("验证码", activity.codeEdit.getText().toString());
         data.put("密码", activity.newPasswordEdit.getText().toString());
         request.put("数据", data);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      String response = ApiClient.requestWithRetry(request.toString());
      if (!response.equals("httpErr")) {
         try {
            JSONObject result = new JSONObject(response);
            if (result.getInt("状态码") == 200) {
               // Every key is read before apply(), so if one is missing, getString or getInt
               // throws first. Nothing is saved, and the catch shows a server error.
               SharedPreferences.Editor editor = activity.getSharedPreferences("用户", Context.MODE_PRIVATE).edit();
               editor.putString("token", result.getString("token"));
               editor.putString("id", result.getString("id"));
               editor.putString("phone", result.getString("phone"));
               editor.putString("name", result.getString("name"));
               editor.putString("face", result.getString("face"));
               editor.putBoolean("show_ad", result.getBoolean("show_ad"));
               editor.putInt("type", result.getInt("type"));
               editor.putString("creator_id", result.getString("creator_id"));
               // apply() updates the in-memory preferences at once, so receivers of the broadcast
               // sent next already see the new values.
               editor.apply();
               Intent intent = new Intent();
               intent.setAction("用户信息刷新");
               LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
               activity.finish();
               activity.overridePendingTransition(0, 0);
            } else {
               ToastUtil.showToastOnUiThread(activity, result.getString("备注"));
            }
         } catch (Exception e) {
            ToastUtil.showToastOnUiThread(activity, "服务器错误");
         }
      } else {
         ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
      }

      // Written from the worker thread after every outcome, so the form can be submitted again
      // after a failure.
      activity.submitting = false;
   }
}
