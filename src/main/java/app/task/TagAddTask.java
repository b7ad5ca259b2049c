/*
 * Adds a tag on the server for the tag management screen. run waits for the response string on its
 * own thread, then hands it to the UI thread. There a success closes the activity's dialog and
 * reloads the tags, and anything else is shown as a toast.
 */
package app.task;

import android.widget.Toast;

import com.mimetia.activity.ManageTagActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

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
        // The tag fields go under the "数据" key of the base request that ApiClient builds for the
        // "管理标签:添加标签" action.
        JSONObject jsonObject = ApiClient.buildBaseRequest(activity, "管理标签:添加标签");
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("name", this.tagName);
            jsonObject2.put("info", this.tagInfo);
            jsonObject2.put("describes", this.tagDescribes);
            jsonObject2.put("weight", this.tagWeight);
            jsonObject.put("数据", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(jsonObject.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                String response2 = response;
                // A response equal to "httpErr" is not parsed and falls through to the toast
                // below.
                if (!response2.equals("httpErr")) {
                    try {
                        if (new JSONObject(response2).getInt("状态码") == 200) {
                            TagAddTask.this.activity.dialog.cancel();
                            TagAddTask.this.activity.loadTags();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for "httpErr", a non-200 status or a body that isn't JSON; the raw
                // response text is shown, and duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(activity, response2, 1).show();
            }
        });
    }
}
