/*
 * Worker-thread task that asks "验证码:发送验证码" to send a code to SignActivity's phone field. On a 200
 * status it greys out and disables the send button, labels it "60s" and starts a
 * SignCountDownTimer on the UI thread; other outcomes show a toast. It ends by clearing
 * sendingCode.
 */
package app.task;

import com.mimetia.R;
import com.mimetia.activity.SignActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class SendCodeRunnable implements Runnable {
    public final SignActivity activity;

    public SendCodeRunnable(SignActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "验证码:发送验证码");
        JSONObject data = new JSONObject();

        try {
            // Uses the activity's stored phone value, not a text input.
            data.put("手机号", activity.phone);
            json.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = ApiClient.requestWithRetry(json.toString());
        if(!response.equals("httpErr")) {
            try {
                json = new JSONObject(response);
                if(json.getInt("状态码") == 200) {
                    // Views and the timer are set up on the UI thread; building the timer there
                    // keeps its tick and finish callbacks, which touch the button, on that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SendCodeRunnable.this.activity.sendCodeButton.setBackground(activity.getDrawable(R.drawable.random_btn_shape));
                            SendCodeRunnable.this.activity.sendCodeButton.setEnabled(false);
                            SendCodeRunnable.this.activity.sendCodeButton.setText("60s");
                            new SignCountDownTimer(SendCodeRunnable.this.activity).start();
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

        // Reached on every response branch, so the code can be requested again.
        activity.sendingCode = false;
    }
}
