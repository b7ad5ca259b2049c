/*
 * Sixty-second countdown for ChangePhoneActivity's old-number code button: it shows the seconds
 * left once a second, then restores the button's label, background and enabled state.
 */
package app.task;

import android.os.CountDownTimer;

import com.mimetia.R;
import com.mimetia.activity.ChangePhoneActivity;

/**
 * << 修改手机号 >> 发送验证码
 **/
public final class ChangePhoneOldCodeCountDownTimer extends CountDownTimer {
    public final ChangePhoneActivity activity;

    public ChangePhoneOldCodeCountDownTimer(ChangePhoneActivity activity) {
        super(60000L, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.sendOldCodeButton.setText("获取验证码");
        activity.sendOldCodeButton.setBackground(activity.getDrawable(R.drawable.xm_button_bg));
        activity.sendOldCodeButton.setEnabled(true);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows "59s".
        activity.sendOldCodeButton.setText(millisUntilFinished / 1000L + "s");
    }
}
