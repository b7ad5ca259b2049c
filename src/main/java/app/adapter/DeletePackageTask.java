/*
 * Deletes one package record on the server from a background thread and, on success, drops it from
 * the list of the adapter that owns the holder.
 */
package app.adapter;

import android.widget.Toast;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs off the UI thread. It sends a blocking delete request for the holder's record, then
 * switches to the UI thread to update the list or report the reply.
 */
public final class DeletePackageTask implements Runnable {
    public final PackageAdapter.PackageHolder holder;

    public DeletePackageTask(PackageAdapter.PackageHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        JSONObject request = ApiClient.buildBaseRequest(holder.activity, "管理安装包:删除安装包");
        JSONObject data = new JSONObject();
        // A JSONException here is only printed; the request is still sent, lacking whatever was
        // not added.
        try {
            data.put("安装包id", holder.record.id);
            request.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = ApiClient.requestWithRetry(request.toString());
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {

                // Only a reply with status code 200 removes the row. A non-200 code, a parse
                // failure or the "httpErr" result all fall through to a toast that shows the raw
                // result text.
                if (!result.equals("httpErr")) {
                    try {
                        JSONObject reply = new JSONObject(result);
                        if (reply.getInt("状态码") == 200) {
                            // Removes the entry at the holder's stored position and refreshes the
                            // whole list, so every visible row is rebound.
                            holder.adapter.packages.remove(holder.position);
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
