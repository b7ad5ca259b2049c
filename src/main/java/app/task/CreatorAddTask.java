/*
 * Sends the creator form as a "管理作者:添加作者" request and reports the reply on the UI thread. Name,
 * sign, bili_id, bind_user_id and qq come from the input fields, and image comes from
 * avatarBase64. Status 200 closes the screen with a success toast. Any other result shows the raw
 * response text.
 */
package app.task;

import android.widget.Toast;

import app.ui.ToastUtil;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.CreatorAddActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreatorAddTask implements Runnable {
	public final CreatorAddActivity activity;

	public CreatorAddTask(CreatorAddActivity activity) {
        this.activity = activity;
    }

	/**
	 * Fields are sent as typed; "image" is whatever avatarBase64 holds when this runs.
	 */
	public final void run() {
        JSONObject r = ApiClient.buildBaseRequest(activity, "管理作者:添加作者");
		JSONObject mainData = new JSONObject();
        try {
            mainData.put("name", activity.nameInput.getText().toString());
            mainData.put("sign", activity.descriptionInput.getText().toString());
            mainData.put("bili_id", activity.biliIdInput.getText().toString());
            mainData.put("bind_user_id", activity.bindUserIdInput.getText().toString());
            mainData.put("qq", activity.qqInput.getText().toString());
            mainData.put("image", activity.avatarBase64);
			r.put("数据", mainData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks the calling thread until the reply arrives; only the UI work below is moved to
        // the UI thread.
        final String response = ApiClient.requestWithRetry(r.toString());

        activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
                    if (!response.equals("httpErr")) {

                        try {
                            JSONObject responseJson = new JSONObject(response);

                            if (responseJson.getInt("状态码") == (200)) {
                                ToastUtil.showToast("添加成功");
                                activity.finish();
                                // Returning skips the fallback toast below.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for "httpErr", a non-200 status or a reply that is not JSON; the raw
                    // string is shown as is, e.g. "httpErr" itself.
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                }
            });
    }

}
