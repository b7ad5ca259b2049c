/*
 * Sends the "管理杂项:初始化星空下载记录" request through the long-timeout call and reports the outcome on the
 * UI thread. Status 200 shows the reply's "lines" value. Other statuses show "备注", and network or
 * parse failures show an error.
 */
package app.task;

import app.ui.ToastUtil;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.ManageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitStarskyTask implements Runnable {
	public final ManageActivity activity;

	public InitStarskyTask(ManageActivity activity) {
        this.activity = activity;
    }

	public final void run() {
		JSONObject r = ApiClient.buildBaseRequest(activity, "管理杂项:初始化星空下载记录");
        // Uses requestWithLongTimeout rather than requestWithRetry, and blocks this thread until
        // the reply.
        String response = ApiClient.requestWithLongTimeout(r.toString());
		activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					if (response.equals("httpErr")) {
						ToastUtil.showToast("网络错误");
					} else {
						try {
							JSONObject responseJson = new JSONObject(response);

							if (responseJson.getInt("状态码") == (200)) {
								ToastUtil.showToast("初始化成功 "+ responseJson.getString("lines"));
							} else {
								ToastUtil.showToast(responseJson.getString("备注"));
							}
						} catch (JSONException e) {
							ToastUtil.showToast("服务器错误");
							e.printStackTrace();
						}
					}
					// Dismissed in every branch, including network and parse errors.
					activity.progressHelper.dismiss();
				}});
	}
}
