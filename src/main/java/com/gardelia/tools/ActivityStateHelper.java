/*
 * Uploads a shared set of exposure names to the server on a background thread. Callers add names
 * to the public static set; reportExposures copies it, sends the copy as a JSON list through
 * ApiClient.requestWithRetry, and on a 200 status removes only the copied names.
 */
package com.gardelia.tools;

import android.content.Context;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityStateHelper {
    public static final HashSet<String> exposures = new HashSet<>();

    public static void reportExposures(Context context) {
        if (exposures.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // The snapshot keeps names added while the request is in flight out of the
                    // later removal, so they stay for the next call.
                    HashSet<String> reported = new HashSet<>();
                    reported.addAll(exposures);
                    JSONArray names = new JSONArray();
                    for (String name : reported) {
                        names.put(name);
                    }
                    JSONObject request = ApiClient.buildBaseRequest(context, "首页:曝光上传");
                    JSONObject data = new JSONObject();
                    try {
                        data.put("列表", names);
                        request.put("数据", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String response = ApiClient.requestWithRetry(request.toString());
                    // The literal httpErr marks a transport failure; the set is left as it is so
                    // the names are sent again next time.
                    if (response.equals("httpErr")) {
                        return;
                    }
                    // 上传成功后移除已上报的条目
                    try {
                        JSONObject reply = new JSONObject(response);
                        // A reply that is not JSON or lacks 状态码 is swallowed below and, like a
                        // non-200 status, keeps every name in the set.
                        int status = reply.getInt("状态码");
                        if(status==200){
                            exposures.removeAll(reported);
                        }
                    }catch (Exception e){}
                }
            }).start();
        }
    }

}
