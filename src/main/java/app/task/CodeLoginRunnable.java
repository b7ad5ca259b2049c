/*
 * Logs the user in with the phone number and SMS code held by the login screen. The request
 * carries activity.phone and the current text of codeInput. A 200 reply's session fields are
 * copied into the "用户" preferences, the "用户信息刷新" local broadcast goes out, and the screen closes
 * with no animation. Other outcomes show a toast, and submitting is cleared at the end.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardelia.tools.ApiClient;
import com.mimetia.activity.CodeLoginActivity;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CodeLoginRunnable implements Runnable {
    public final CodeLoginActivity activity;

    public CodeLoginRunnable(CodeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity,"用户:验证码登录");
        JSONObject data=new JSONObject();
        try {
            data.put("手机号", activity.phone);
            // The code is read from the field when the task runs, so the text present at that
            // moment is sent.
            data.put("验证码",activity.codeInput.getText().toString());
            request.put("数据",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(request.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.getInt("状态码")==200){
                    // Every field is read before apply(). A missing or mistyped key throws first,
                    // so the editor is dropped and no partial login is saved.
                    SharedPreferences.Editor editor=activity.getSharedPreferences("用户",Context.MODE_PRIVATE).edit();
                    editor.putString("token",jsonObject.getString("token"));
                    editor.putString("id",jsonObject.getString("id"));
                    editor.putString("phone",jsonObject.getString("phone"));
                    editor.putString("name",jsonObject.getString("name"));
                    editor.putString("face",jsonObject.getString("face"));
                    editor.putBoolean("show_ad",jsonObject.getBoolean("show_ad"));
                    editor.putInt("type",jsonObject.getInt("type"));
                    editor.putString("creator_id",jsonObject.getString("creator_id"));
                    editor.apply();
                    //用户信息刷新广播
                    Intent intent=new Intent();
                    intent.setAction("用户信息刷新");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    activity.finish();
                    // Passing 0 for both animations closes the screen with no transition.
                    activity.overridePendingTransition(0,0);
                }else{
                    ToastUtil.showToastOnUiThread(activity,jsonObject.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity,"服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity,"网络异常，请稍后再试");
        }
        // Reset after the reply has been handled in whichever of the three branches ran.
        activity.submitting=false;
    }
}
