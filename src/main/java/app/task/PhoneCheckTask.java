/*
 * Asks the server under "用户:是否已经注册" whether the typed phone number has an account. It opens
 * LoginActivity for a registered number and SignActivity otherwise, passing the number and sharing
 * logoView as "xm_logo". It finishes this screen 600 ms later. Errors are toasted, and
 * activity.submitting is reset at the end.
 */
package app.task;

import android.app.ActivityOptions;
import android.content.Intent;

import app.ui.ToastUtil;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.LoginActivity;
import com.mimetia.activity.LoginOrSignActivity;
import com.mimetia.activity.SignActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneCheckTask implements Runnable {
	public final LoginOrSignActivity activity;

	public PhoneCheckTask(LoginOrSignActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		JSONObject r = ApiClient.buildBaseRequest(activity, "用户:是否已经注册");
		JSONObject mainData = new JSONObject();
		try {
			mainData.put("手机号", activity.phoneEdit.getText().toString());
			r.put("数据", mainData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String response = ApiClient.requestWithRetry(r.toString());

		if (!response.equals("httpErr")) {
			try {
				JSONObject responseJson = new JSONObject(response);
				// A non-200 status shows the server's "备注"; a missing "已经注册" field lands in the
				// JSONException branch.
				if (responseJson.getInt("状态码") == (200)) {
					// Held in a final local so the posted runnables can pass it as the "手机号"
					// extra.
					final String phone = activity.phoneEdit.getText().toString();
					if (responseJson.getBoolean("已经注册")) {
						activity.runOnUiThread(new Runnable() {

								@Override
								public final void run() {
									Intent i = new Intent();
									i.putExtra("手机号", phone);
									i.setClass(activity, LoginActivity.class);
									activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity, activity.logoView, "xm_logo").toBundle());
								}
							});

					} else {
						activity.runOnUiThread(new Runnable() {

								@Override
								public final void run() {
									Intent i = new Intent();
									i.putExtra("手机号", phone);
									i.setClass(activity, SignActivity.class);
									activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity, activity.logoView, "xm_logo").toBundle());
								}
							});
					}
					// Sleeps on this worker thread, so the finish below is posted 600 ms after the
					// next screen is started.
					Thread.sleep(600);
					activity.runOnUiThread(new Runnable() {

							@Override
							public final void run() {
								activity.finish();
							}
						});

				} else {
					ToastUtil.showToastOnUiThread(activity, responseJson.getString("备注"));
				}
			} catch (JSONException e) {
				//构建失败
				ToastUtil.showToastOnUiThread(activity, "服务器错误");
			} catch (InterruptedException e) {
				// If the sleep is interrupted, the finish is never posted and this screen stays
				// open.
				e.printStackTrace();
			}
		} else {
			//请求失败
			ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
		}
		activity.submitting = false;
	}

}
