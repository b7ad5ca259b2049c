/*
 * Sends a "管理用户:用户注销" request with the id and phone typed on the screen, then reports on the UI
 * thread. Status 200 shows "注销成功" and closes the screen. Any other outcome shows the raw response
 * text.
 */
package app.task;

import android.widget.Toast;

import app.ui.ToastUtil;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.UserLogOffActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserLogOffTask implements Runnable {
    public final UserLogOffActivity activity;

	public UserLogOffTask(UserLogOffActivity activity) {
        this.activity = activity;
    }

	public final void run() {
        JSONObject r = ApiClient.buildBaseRequest(activity, "管理用户:用户注销");
		JSONObject mainData = new JSONObject();
        try {
            // "id" comes from userIdEdit and "phone" from phoneEdit; both keys must stay
            // matched to these fields.
            mainData.put("id", activity.userIdEdit.getText().toString());
            mainData.put("phone", activity.phoneEdit.getText().toString());
            r.put("数据", mainData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks the calling thread until the reply arrives; only the handling below runs on the
        // UI thread.
        final String response = ApiClient.requestWithRetry(r.toString());

        activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
                    if (!response.equals("httpErr")) {

                        try {
                            JSONObject responseJson = new JSONObject(response);

                            if (responseJson.getInt("状态码") == (200)) {
                                ToastUtil.showToast("注销成功");
                                activity.finish();
                                // Returning skips the raw-response toast.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Covers "httpErr", non-200 statuses and replies that are not JSON, showing
                    // the string unchanged.
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                }
            });
    }

}
