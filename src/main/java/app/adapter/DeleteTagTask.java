/*
 * Deletes a tag on the server from a worker thread, then updates the tag list on the UI thread.
 * run builds the base request for the delete action with the tag id under the data key and sends
 * it with retry. The reply is handed to the UI thread: a 200 status removes the row at
 * holder.position, and any other reply is shown as a toast.
 */
package app.adapter;

import android.widget.Toast;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除标签（工作线程）
 */
public final class DeleteTagTask implements Runnable {
    public final TagListAdapter.TagViewHolder holder;

    public DeleteTagTask(TagListAdapter.TagViewHolder holder){
        this.holder = holder;
    }

    @Override
    public void run() {
        JSONObject data = ApiClient.buildBaseRequest(holder.activity, "管理标签:删除标签");
        JSONObject dataData = new JSONObject();
        try {
            dataData.put("标签id", holder.tag.id);
            data.put("数据", dataData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Blocks this worker thread until a reply string arrives; the string "httpErr" marks a
        // transport failure, and that text itself becomes the toast.
        String result = ApiClient.requestWithRetry(data.toString());
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!result.equals("httpErr")) {
                    try {
                        JSONObject resultData = new JSONObject(result);
                        int code = resultData.getInt("状态码");
                        if (code == 200) {
                            holder.adapter.tags.remove(holder.position);
                            holder.adapter.notifyDataSetChanged();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(holder.activity, result, Toast.LENGTH_LONG).show();
            }
        });
    }
}
