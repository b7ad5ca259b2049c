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
      ForgotPasswordActivity activity = this.activity;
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
                     ForgotPasswordActivity target = SendVerificationCodeTask.this.activity;
                     target.sendCodeButton.setBackground(target.getDrawable(R.drawable.random_btn_shape));
                     target.sendCodeButton.setEnabled(false);
                     target.sendCodeButton.setText("60s");
                     (new ForgotPasswordCountDownTimer(target)).start();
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
