/*
 * Logs in with activity.phone and the typed password under "用户:登录". On status 200 it saves the
 * returned token, id, phone, name, face, show_ad, type and creator_id to the "用户" preferences. It
 * then broadcasts "用户信息刷新" and closes the screen without animation. Failures are toasted through
 * showToastOnUiThread, and activity.submitting is cleared at the end.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.ToastUtil;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginTask implements Runnable {
	public final LoginActivity activity;

	public LoginTask(LoginActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		JSONObject r = ApiClient.buildBaseRequest(activity, "用户:登录");
		JSONObject mainData = new JSONObject();  
		try {
			mainData.put("手机号", activity.phone);
			mainData.put("密码", activity.passwordEdit.getText().toString());
			r.put("数据", mainData);
		} catch (JSONException e) {e.printStackTrace();}

		String response = ApiClient.requestWithRetry(r.toString());

		if (!response.equals("httpErr")) {
			try {
				// Any missing or mistyped field, e.g. no "creator_id", throws before apply, so
				// nothing is saved and "服务器错误" is shown.
				JSONObject responseJson = new JSONObject(response);
				if (responseJson.getInt("状态码") == (200)) {
					SharedPreferences.Editor editor = activity.getSharedPreferences("用户", Context.MODE_PRIVATE).edit();
					editor.putString("token", responseJson.getString("token"));
					editor.putString("id", responseJson.getString("id"));
					editor.putString("phone", responseJson.getString("phone"));
					editor.putString("name", responseJson.getString("name"));
					editor.putString("face", responseJson.getString("face"));
					editor.putBoolean("show_ad", responseJson.getBoolean("show_ad"));
					editor.putInt("type", responseJson.getInt("type"));
					editor.putString("creator_id", responseJson.getString("creator_id"));
					editor.apply();
					Intent intent1 = new Intent();
					intent1.setAction("用户信息刷新");
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent1);
					activity.finish();
                    // Zero animation resources close the screen without a transition.
                    activity.overridePendingTransition(0, 0);
				} else {
					ToastUtil.showToastOnUiThread(activity, responseJson.getString("备注"));
				}
			} catch (Exception e) {
				//构建失败
				ToastUtil.showToastOnUiThread(activity, "服务器错误");
			}
		} else {
			//请求失败
			ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
		}
		// Reset on every path, so another submit is accepted after a success or a failure.
		activity.submitting = false;
	}
}
