/*
 * Sixty-second, one-second-step countdown that SendCodeRunnable starts after a code is sent; it
 * shows the seconds left on SignActivity's send button, then restores its label, background and
 * enabled state.
 */
package app.task;

import android.os.CountDownTimer;

import com.mimetia.R;
import com.mimetia.activity.SignActivity;

/**
 * << 注册和登录 >> 发送验证码
 * 这个发送验证码成功后，按钮 XX秒 发送回调 CountDownTimer
 **/
public final class SignCountDownTimer extends CountDownTimer {

    public final SignActivity activity;

    public SignCountDownTimer(SignActivity activity) {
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
        // Truncating division: 1500 ms left shows "1s".
        activity.sendCodeButton.setText(millisUntilFinished / 1000L + "s");
    }
}
