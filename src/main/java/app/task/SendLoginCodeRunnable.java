/*
 * Asks the server to text a login code to activity.phone. On a 200 reply the UI thread disables
 * sendCodeButton, labels it "60s" and starts a CodeCountdownTimer. Rejected replies and failures
 * show a toast, and sendingCode is cleared once the reply is handled.
 */
package app.task;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;
import com.mimetia.activity.CodeLoginActivity;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendLoginCodeRunnable implements Runnable {
    public final CodeLoginActivity activity;

    public SendLoginCodeRunnable(CodeLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity, "验证码:发送验证码");
        JSONObject data=new JSONObject();
        try {
            data.put("手机号", activity.phone);
            request.put("数据",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(request.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                // Only a 200 status locks the button; a rejected request leaves it clickable.
                if(jsonObject.getInt("状态码")==200){
                    //设置验证码60秒后重新可点击
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendCodeButton.setBackground(activity.getDrawable(R.drawable.random_btn_shape));
                            activity.sendCodeButton.setEnabled(false);
                            activity.sendCodeButton.setText("60s");
                            // The timer is created and started on the UI thread, together with the
                            // button changes above.
                            new CodeCountdownTimer(activity).start();
                        }
                    });
                }else{
                    ToastUtil.showToastOnUiThread(activity,jsonObject.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity,"服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity,"网络异常，请稍后再试");

        }
        // Cleared in every handled branch, including after a successful send while the countdown
        // is still running.
        activity.sendingCode=false;
    }
}
