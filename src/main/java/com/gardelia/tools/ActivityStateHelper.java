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
                    HashSet<String> hashset = new HashSet<>();
                    hashset.addAll(exposures);
                    JSONArray names = new JSONArray();
                    for (String name : hashset) {
                        names.put(name);
                    }
                    JSONObject jobj = ApiClient.buildBaseRequest(context, "首页:曝光上传");
                    JSONObject jobj2 = new JSONObject();
                    try {
                        jobj2.put("列表", names);
                        jobj.put("数据", jobj2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String str = ApiClient.requestWithRetry(jobj.toString());
                    if (str.equals("httpErr")) {
                        return;
                    }
                    // 上传成功后移除已上报的条目
                    try {
                        JSONObject ret = new JSONObject(str);
                        int status = ret.getInt("状态码");
                        if(status==200){
                            exposures.removeAll(hashset);
                        }
                    }catch (Exception e){}
                }
            }).start();
        }
    }

}
