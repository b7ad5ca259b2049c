package app.task;

import android.widget.Toast;

import com.mimetia.activity.ManageTagActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new tag to the server off the UI thread. On status 200 it closes the dialog and reloads
 * the tags.
 */
public final class TagAddTask implements Runnable {
    public final ManageTagActivity activity;
    public final String tagName;
    public final String tagInfo;
    public final String tagDescribes;
    public final int tagWeight;

    public TagAddTask(ManageTagActivity activity, String tagName, String tagInfo, String tagDescribes, int tagWeight) {
        this.activity = activity;
        this.tagName = tagName;
        this.tagInfo = tagInfo;
        this.tagDescribes = tagDescribes;
        this.tagWeight = tagWeight;
    }

    @Override
    public final void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity, "管理标签:添加标签");
        JSONObject data = new JSONObject();
        try {
            data.put("name", this.tagName);
            data.put("info", this.tagInfo);
            data.put("describes", this.tagDescribes);
            data.put("weight", this.tagWeight);
            request.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocking call, so this must run off the UI thread. "httpErr" means no server reply.
        String response = ApiClient.requestWithRetry(request.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (!response.equals("httpErr")) {
                    try {
                        if (new JSONObject(response).getInt("状态码") == 200) {
                            TagAddTask.this.activity.dialog.cancel();
                            TagAddTask.this.activity.loadTags();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // On any failure, including a non-200 status or an unparsable reply, the raw
                // response text is shown as a long toast.
                Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
            }
        });
    }
}
