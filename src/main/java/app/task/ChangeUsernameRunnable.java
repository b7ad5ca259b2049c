/*
 * Renames the signed-in user and handles the reply on the UI thread. The new name goes under "数据"
 * in a base request, and run() waits for the response string. On a 200 status the name is saved in
 * the "用户" preferences, shown in nameText, announced with the local "用户信息刷新" broadcast, and the
 * dialog is closed.
 */
package app.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.UserInfoActivity;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangeUsernameRunnable implements Runnable {
    public final UserInfoActivity activity;
    public final String newName;
    public final Dialog dialog;

    public ChangeUsernameRunnable(UserInfoActivity activity,String newName,Dialog dialog){
        this.activity=activity;
        this.newName=newName;
        this.dialog=dialog;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity, "用户:修改用户名");
        JSONObject data=new JSONObject();
        try {
            data.put("name",newName);
            request.put("数据",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The string "httpErr" marks a network failure; any other string is parsed as JSON below.
        String response = ApiClient.requestWithRetry(request.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!response.equals("httpErr")){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // Only status 200 counts as success. Any other code shows the server's
                        // "备注" text and leaves the dialog open.
                        if(jsonObject.getInt("状态码")==200){
                            // The name is saved before the broadcast, so receivers reading the
                            // "用户" preferences already see the new value.
                            activity.getSharedPreferences("用户",Context.MODE_PRIVATE).edit().putString("name",newName).apply();
                            activity.nameText.setText(newName);
                            Intent intent=new Intent();
                            intent.setAction("用户信息刷新");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            dialog.dismiss();
                        }else{
                            ToastUtil.showToast(jsonObject.getString("备注"));
                        }
                    } catch (JSONException e) {
                        // Reached when the reply isn't valid JSON or lacks "状态码" or "备注", since
                        // getInt and getString throw on a missing key.
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showToast("网络错误");
                }
            }
        });
    }
}
