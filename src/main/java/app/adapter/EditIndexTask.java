/*
 * Sends an edit for one discovery index entry from a background thread. When the server answers
 * with status 200, it closes the holder's edit dialog and copies the new values into the local
 * record, so the list shows them without reloading. SaveIndexClickListener builds and starts it
 * with the values read from the dialog's fields, and the holder supplies the activity, dialog,
 * adapter and row position.
 */
package app.adapter;

import android.widget.Toast;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditIndexTask implements Runnable {
    public final FindIndexAdapter.IndexHolder holder;
    public final String indexId;
    public final String name;
    public final String tagId;
    public final String type;
    /**
     * Already parsed to an int by SaveIndexClickListener; it is sent as a number under "weight"
     * and stored in the record's level field.
     */
    public final int weight;

    public EditIndexTask(FindIndexAdapter.IndexHolder holder, String indexId, String name, String type, String tagId, int weight) {
        this.holder = holder;
        this.indexId = indexId;
        this.name = name;
        this.type = type;
        this.tagId = tagId;
        this.weight = weight;
    }

    @Override
    public final void run() {
        JSONObject request = ApiClient.buildBaseRequest(holder.activity, "管理发现索引:编辑索引");
        JSONObject data = new JSONObject();
        try {
            data.put("索引id", this.indexId);
            data.put("name", this.name);
            data.put("type", this.type);
            data.put("tag_id", this.tagId);
            data.put("weight", this.weight);
            request.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ApiClient.requestWithRetry(request.toString());
        holder.activity.runOnUiThread(new Runnable() {

            public final void run() {

                // Any other outcome, including a non-200 code or an unparseable reply, leaves the
                // dialog open and toasts the raw result.
                if (!result.equals("httpErr")) {
                    try {
                        JSONObject reply = new JSONObject(result);
                        if (reply.getInt("状态码") == 200) {
                            holder.dialog.cancel();
                            // Request keys map onto record fields as name to name, type to source,
                            // tag_id to url and weight to level. These are the same fields
                            // FindIndexAdapter shows under those labels.
                            holder.adapter.items.get(holder.position).name = name;
                            holder.adapter.items.get(holder.position).source = type;
                            holder.adapter.items.get(holder.position).url = tagId;
                            holder.adapter.items.get(holder.position).level = weight;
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
