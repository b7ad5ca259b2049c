/*
 * Drives the resend button on the code login screen for 60 seconds, showing the remaining seconds
 * each tick. When it ends, it restores the label, the background and the enabled state so a code
 * can be requested again.
 */
package app.task;

import android.os.CountDownTimer;

import com.mimetia.R;
import com.mimetia.activity.CodeLoginActivity;

public final class CodeCountdownTimer extends CountDownTimer {
	public final CodeLoginActivity activity;

	public CodeCountdownTimer(CodeLoginActivity activity) {
		// A total of 60000 ms with a tick every 1000 ms.
		super(60000, 1000);
		this.activity = activity;
	}

	public final void onFinish() {
		activity.sendCodeButton.setText("获取验证码");
		activity.sendCodeButton.setBackground(activity.getDrawable(R.drawable.xm_button_bg));
		activity.sendCodeButton.setEnabled(true);

	}

	public final void onTick(long millisUntilFinished) {
		// millisUntilFinished is milliseconds left, e.g. 59400 shows "59s".
		activity.sendCodeButton.setText(millisUntilFinished / 1000 + "s");

	}

}
