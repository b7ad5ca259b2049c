/*
 * Counts down the resend delay for the new-phone code on the change-phone screen. Each tick shows
 * the whole seconds left on sendNewCodeButton, and when time runs out the button gets its label
 * and background back and is enabled again.
 */
package app.task;

import android.os.CountDownTimer;

import com.mimetia.R;
import com.mimetia.activity.ChangePhoneActivity;

//换绑页面的验证码的倒计时
public final class ChangePhoneNewCodeCountDownTimer extends CountDownTimer {
    public final ChangePhoneActivity activity;

    /**
     * Counts down 60 seconds in one-second steps and drives sendNewCodeButton on the given activity.
     */
    public ChangePhoneNewCodeCountDownTimer(ChangePhoneActivity activity) {
        //倒计时60秒，每次减一秒
        super(60000, 1000);
        this.activity=activity;
    }

    @Override
    public void onFinish() {
        //倒计时结束，修改页面
        activity.sendNewCodeButton.setText("获取验证码");
        activity.sendNewCodeButton.setBackground(activity.getDrawable(R.drawable.title_icon_btn_shape));
        //允许点击
        activity.sendNewCodeButton.setEnabled(true);
    }

    /**
     * Integer division drops the fraction, so 59400 ms left shows "59s" and 999 ms shows "0s".
     */
    @Override
    public void onTick(long millisUntilFinished) {
        //每秒钟修改一次页面
        activity.sendNewCodeButton.setText(millisUntilFinished/1000+"s");
    }
}
