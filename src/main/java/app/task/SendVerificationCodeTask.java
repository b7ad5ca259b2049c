package app.task;

import com.mimetia.R;
import com.mimetia.activity.ForgotPasswordActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

/**
 * Requests an SMS code for activity.phone. On status 200 it disables the send button, shows "60s"
 * and starts ForgotPasswordCountDownTimer on the UI thread.
 */
public final class SendVerificationCodeTask implements Runnable {
   public final ForgotPasswordActivity activity;

   public SendVerificationCodeTask(ForgotPasswordActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      JSONObject request = ApiClient.buildBaseRequest(activity, "验证码:发送验证码");
      JSONObject data = new JSONObject();

      try {
         data.put("手机号", activity.phone);
         request.put("数据", data);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      String response = ApiClient.requestWithRetry(request.toString());
      // "httpErr" means a network failure. A parse error or missing key after that is caught and
      // shown as a server error.
      if (!response.equals("httpErr")) {
         try {
            JSONObject result = new JSONObject(response);
            if (result.getInt("状态码") == 200) {
               activity.runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                     activity.sendCodeButton.setBackground(activity.getDrawable(R.drawable.random_btn_shape));
                     activity.sendCodeButton.setEnabled(false);
                     activity.sendCodeButton.setText("60s");
                     (new ForgotPasswordCountDownTimer(activity)).start();
                  }
               });
            } else {
               ToastUtil.showToastOnUiThread(activity, result.getString("备注"));
            }
         } catch (Exception e) {
            ToastUtil.showToastOnUiThread(activity, "服务器错误");
         }
      } else {
         ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
      }

      // Reached on every outcome, so sending is cleared after success or failure.
      activity.sending = false;
   }
}
