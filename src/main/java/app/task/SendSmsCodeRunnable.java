/*
 * Asks the server to send a code to the original phone number for the change-phone flow. The
 * request adds no data beyond the base request. On a 200 reply sendOldCodeButton is locked with
 * "60s" and a ChangePhoneOldCodeCountDownTimer takes over. Other outcomes show a toast, and
 * sendingOldCode is cleared at the end.
 */
package app.task;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;
import com.mimetia.activity.ChangePhoneActivity;

import app.ui.ToastUtil;

import org.json.JSONObject;

public final class SendSmsCodeRunnable implements Runnable {
    public final ChangePhoneActivity activity;

    public SendSmsCodeRunnable(ChangePhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity, "验证码:原手机号发送验证码");
        String response = ApiClient.requestWithRetry(request.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("状态码") == 200) {
                    //设置验证码60秒后重新可点击
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendOldCodeButton.setBackground(activity.getDrawable(R.drawable.random_btn_shape));
                            activity.sendOldCodeButton.setEnabled(false);
                            activity.sendOldCodeButton.setText("60s");
                            // Built on the UI thread with the button changes. It is separate from
                            // ChangePhoneNewCodeCountDownTimer, which drives sendNewCodeButton
                            // instead.
                            new ChangePhoneOldCodeCountDownTimer(activity).start();
                        }
                    });
                } else {
                    ToastUtil.showToastOnUiThread(activity, jsonObject.getString("备注"));

                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }
        // Cleared after the reply is handled, whether or not the code was sent.
        activity.sendingOldCode = false;
    }
}
