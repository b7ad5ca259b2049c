/*
 * Registers the given device id with the server during start-up. On a 200 reply the id is saved in
 * the "设备" preferences, which ConfigLoadRunnable checks to tell a registered device, and the app
 * moves on to the index screen. Every other outcome shows a status message on InitActivity.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.InitActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRegisterRunnable implements Runnable {
    public final InitActivity activity;
    public final String deviceId;

    public DeviceRegisterRunnable(InitActivity activity,String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity, "设备:注册");
        JSONObject data=new JSONObject();
        try {
            data.put("设备id",deviceId);
            request.put("数据",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(request.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.getInt("状态码")==200){
                    //注册成功，存储设备id
                    SharedPreferences preferences=activity.getSharedPreferences("设备",Context.MODE_PRIVATE);
                    // The id is saved only after the server accepted it, so a failed registration
                    // leaves no id stored.
                    preferences.edit().putString("设备id",deviceId).apply();
                    activity.enterIndex();
                }else{
                    // The suffixes (2-1) and (2-2) tell a non-200 status apart from an unparsable
                    // reply.
                    activity.showStatus("服务器开小差啦，请稍后再试(2-1)");
                }
            } catch (JSONException e) {
                activity.showStatus("服务器开小差啦，请稍后再试(2-2)");
            }
        } else {
            activity.showStatus("网络异常，请稍后再试");
        }
    }
}
