/*
 * Sends an edit request for one package record on a worker thread and applies the outcome on the
 * UI thread. On success the dialog is closed and the adapter's record is updated in place;
 * otherwise the raw result is shown as a toast.
 */
package app.adapter;

import android.widget.Toast;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class EditPackageTask implements Runnable {
    public final String packageId;
    public final String size;
    public final String md5;
    public final PackageAdapter.PackageHolder holder;
    public final String packageName;

    public EditPackageTask(PackageAdapter.PackageHolder holder, String packageId, String packageName, String md5, String size) {
        this.holder = holder;
        this.packageId = packageId;
        this.packageName = packageName;
        this.md5 = md5;
        this.size = size;
    }

    @Override
    public void run() {
        JSONObject requestData = ApiClient.buildBaseRequest(holder.activity, "管理安装包:编辑安装包");
        JSONObject dataObject = new JSONObject();
        // A JSONException here is only printed, so the request is still sent with whatever fields
        // were added before it.
        try {
            dataObject.put("安装包id", packageId);
            dataObject.put("name", packageName);
            dataObject.put("md5", md5);
            dataObject.put("size", size);
            requestData.put("数据", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks this worker thread until the request finishes; the string "httpErr" marks a
        // transport failure instead of a JSON body.
        String result = ApiClient.requestWithRetry(requestData.toString());
        holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!result.equals("httpErr")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if(json.getInt("状态码") == 200) {
                            holder.editDialog.cancel();
                            // The record keeps name, md5 and size in its title, url and path
                            // fields, the same fields PackageAdapter binds and the edit dialog
                            // prefills from.
                            holder.adapter.packages.get(holder.position).title = packageName;
                            holder.adapter.packages.get(holder.position).url = md5;
                            holder.adapter.packages.get(holder.position).path = size;
                            holder.adapter.notifyDataSetChanged();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for a transport failure, a body that fails to parse, or a status other
                // than 200; the toast shows the raw result text.
                Toast.makeText(holder.activity, result, Toast.LENGTH_LONG).show();
            }
        });
    }
}
