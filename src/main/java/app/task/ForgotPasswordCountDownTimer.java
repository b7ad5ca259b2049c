/*
 * Countdown for the send-code button on the forgot-password screen: sixty seconds in one-second
 * ticks, with the remaining seconds shown on the button, then the label, background and enabled
 * state are restored.
 */
package app.task;

import android.os.CountDownTimer;

import com.mimetia.R;
import com.mimetia.activity.ForgotPasswordActivity;

public final class ForgotPasswordCountDownTimer extends CountDownTimer {
    public final ForgotPasswordActivity activity;

    public ForgotPasswordCountDownTimer(ForgotPasswordActivity activity) {
        super(60000L, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.sendCodeButton.setText("获取验证码");
        activity.sendCodeButton.setBackground(activity.getDrawable(R.drawable.xm_button_bg));
        activity.sendCodeButton.setEnabled(true);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left shows "59s".
        this.activity.sendCodeButton.setText((millisUntilFinished / 1000) + "s");
    }
}
