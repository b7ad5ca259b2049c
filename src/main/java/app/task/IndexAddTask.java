/*
 * Adds one discovery index entry and refreshes the list when the server accepts it.
 * IndexAddClickListener reads and checks name, type, tag id and weight on the UI thread and starts
 * this task on a new Thread. run therefore only sends the 管理发现索引:添加索引 request with
 * requestWithRetry, then returns to the UI thread for the result.
 */
package app.task;

import android.widget.Toast;

import com.mimetia.activity.ManageFindIndexActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

// 添加发现索引任务
public final class IndexAddTask implements Runnable {

    public final ManageFindIndexActivity activity;
    /**
     * These values are captured at click time, so later edits to the input boxes do not change
     * this request.
     */
    public final String name, type, tagId;
    public final int weight;

    public IndexAddTask(ManageFindIndexActivity activity, String name, String type, String tagId, int weight) {
        this.activity = activity;
        this.name = name;
        this.type = type;
        this.tagId = tagId;
        this.weight = weight;
    }

    @Override
    public void run() {
        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "管理发现索引:添加索引");
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            data.put("type", type);
            data.put("tag_id", tagId);
            data.put("weight", weight);
            fullObject.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(fullObject.toString());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("httpErr")) {
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("状态码") == 200) {
                            // On 200 the add dialog is dismissed before loadIndexes reloads the
                            // list. On failure the dialog stays open and the raw response is
                            // toasted.
                            activity.addDialog.dismiss();
                            activity.loadIndexes();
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
