/*
 * Deletes one index entry on the server and, on success, removes its row from the list. run()
 * builds the request from holder.activity and holder.item.id and waits on
 * ApiClient.requestWithRetry. It then posts the outcome to the UI thread, where the adapter list
 * is changed.
 */
package app.adapter;

import android.widget.Toast;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteIndexTask implements Runnable {
    public final FindIndexAdapter.IndexHolder holder;

    public DeleteIndexTask(FindIndexAdapter.IndexHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        JSONObject requestJson = ApiClient.buildBaseRequest(
                holder.activity,
                "管理发现索引:删除索引"
        );
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("索引id", holder.item.id);

            requestJson.put("数据", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String result = ApiClient.requestWithRetry(requestJson.toString());

        holder.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Any reply other than a parsable 状态码 200 falls through to the toast,
                        // which shows the raw result: "httpErr", a body that does not parse, or
                        // the whole JSON of a 400 answer.
                        if (!result.equals("httpErr")) {
                            try {
                                JSONObject data = new JSONObject(result);
                                int code = data.getInt("状态码");
                                if (code == 200) {
                                    // The row is removed at holder.position, read on the UI thread
                                    // when the reply arrives.
                                    holder.adapter.items.remove(holder.position);
                                    holder.adapter.notifyDataSetChanged();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Toast.makeText(holder.activity, result, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }
}
