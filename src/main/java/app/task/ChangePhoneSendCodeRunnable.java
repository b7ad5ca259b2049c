/*
 * Worker-thread task that asks "验证码:发送验证码" to send a code to the number typed as the new phone. On
 * a 200 status it locks the send button and starts its countdown on the UI thread; other outcomes
 * show a toast. It then clears the activity's sendingNewCode flag.
 */
package app.task;

import com.mimetia.activity.ChangePhoneActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

/**
 * << 修改手机号 >> 发送新手机号验证码
 **/
public final class ChangePhoneSendCodeRunnable implements Runnable {
    // - 字段值
    public final ChangePhoneActivity activity;

    // - 方法
    public ChangePhoneSendCodeRunnable(ChangePhoneActivity activity) {
        this.activity = activity;
    }

    /**
     * 实现的方法
     */
    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "验证码:发送验证码");
        JSONObject data = new JSONObject();

        // - json
        try {
            data.put("手机号", activity.newPhoneInput.getText().toString());
            json.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // - 网络
        String response = ApiClient.requestWithRetry(json.toString());
        // The literal "httpErr" marks a failed request.
        if (!response.equals("httpErr")) {
            try {
                json = new JSONObject(response);
                if (json.getInt("状态码") == 200) {
                    // Button and timer work is posted to the UI thread, since this runs off it;
                    // creating the timer there also keeps its callbacks on that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.disableSendNewCodeButton();
                            activity.sendNewCodeButton.setText("60s");
                            new ChangePhoneNewCodeCountDownTimer(activity).start();
                        }
                    });
                } else {
                    ToastUtil.showToastOnUiThread(activity, json.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }

        // Reached on every response branch, so another send request is allowed.
        activity.sendingNewCode = false;
    }
}
