/*
 * Saves edits to a tag on a worker thread and applies them to the list on the UI thread.
 * TagEditClickListener gathers the values and starts this task. run sends them with the tag id
 * under the data key of the edit action's base request, waits for the reply with retry, then posts
 * result handling to the UI thread. On a 200 status the edit dialog is closed and the row's local
 * tag is updated in place. Any other outcome, including an unparsable reply, leaves the dialog
 * open and shows the reply text as a toast.
 */
package app.adapter;

import android.widget.Toast;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存修改后的标签信息（工作线程）
 */
public final class SaveTagTask implements Runnable {
    public final TagListAdapter.TagViewHolder holder;
    public final String tagId;
    public final String name;
    public final String info;
    public final String describes;
    public final int weight;

    public SaveTagTask(TagListAdapter.TagViewHolder holder,
                       String tagId,
                       String name,
                       String info,
                       String describes,
                       int weight){
        this.holder = holder;
        this.tagId = tagId;
        this.name = name;
        this.info = info;
        this.describes = describes;
        this.weight = weight;
    }

    @Override
    public void run() {
        JSONObject data = ApiClient.buildBaseRequest(holder.activity, "管理标签:编辑标签");
        JSONObject dataData = new JSONObject();
        try {
            dataData.put("标签id", tagId);
            dataData.put("name", name);
            dataData.put("info", info);
            dataData.put("describes", describes);
            dataData.put("weight", weight);
            data.put("数据", dataData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ApiClient.requestWithRetry(data.toString());
        // Views and the adapter may only be touched on the UI thread, so all result handling is
        // posted there.
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!result.equals("httpErr")) {
                    try {
                        JSONObject resultData = new JSONObject(result);
                        int code = resultData.getInt("状态码");
                        if (code == 200) {
                            holder.dialog.cancel();
                            holder.adapter.tags.get(holder.position).name = name;
                            // Local field names differ from the request keys: info is stored as
                            // icon and describes as color.
                            holder.adapter.tags.get(holder.position).icon = info;
                            holder.adapter.tags.get(holder.position).color = describes;
                            holder.adapter.tags.get(holder.position).weight = weight;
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
