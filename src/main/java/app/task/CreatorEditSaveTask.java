/*
 * Sends the edited creator fields to the server and closes the edit screen when the server accepts
 * them. run reads the 作者id intent extra and the five edit boxes and puts them under 数据 in a
 * 管理作者:编辑作者 request. It sends the request with requestWithRetry on the calling thread, then
 * handles the reply on the UI thread.
 */
package app.task;

import android.widget.Toast;

import com.mimetia.activity.CreatorEditActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

// 保存作者编辑任务
public final class CreatorEditSaveTask implements Runnable {

    public final CreatorEditActivity activity;

    public CreatorEditSaveTask(CreatorEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "管理作者:编辑作者");
        JSONObject data = new JSONObject();
        try {
            data.put("作者id", activity.getIntent().getStringExtra("作者id"));
            // Box texts are sent as they are, empty strings included; no value is checked here.
            data.put("name", activity.nameEdit.getText().toString());
            data.put("sign", activity.introEdit.getText().toString());
            data.put("bili_id", activity.biliIdEdit.getText().toString());
            data.put("bind_user_id", activity.bindUserIdEdit.getText().toString());
            data.put("qq", activity.qqEdit.getText().toString());
            fullObject.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(fullObject.toString());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each failure path toasts the raw response text itself, so the user sees either
                // httpErr or the server's whole JSON body.
                if (response.equals("httpErr")) {
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("状态码") == 200) {
                            // Result code 159 is handed to the screen that started this one before
                            // finish closes it.
                            activity.setResult(159);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
