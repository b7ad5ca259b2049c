/*
 * Checks the name typed in the dialog and, if it is not empty, starts a ChangeUsernameRunnable on
 * a new thread with that text and the dialog. An empty field instead reveals msgView with an
 * error, and no request is made.
 */
package app.task;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.activity.UserInfoActivity;

public final class ChangeUsernameClickListener implements View.OnClickListener {

	public final UserInfoActivity activity;
	public final AppCompatEditText nameInput;
	public final Dialog dialog;
	public final TextView msgView;

	public ChangeUsernameClickListener(UserInfoActivity activity, AppCompatEditText nameInput, Dialog dialog, TextView msgView) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.dialog = dialog;
		this.msgView = msgView;
	}

	public final void onClick(View v) {
		// Only the length is checked, so a name made of spaces still starts the request.
		if (nameInput.getText().length() > 0) {
			new Thread(new ChangeUsernameRunnable(activity, nameInput.getText().toString(), dialog)).start();
		} else {
			msgView.setText("用户名不能为空");
			msgView.setVisibility(View.VISIBLE);
		}
	}
}
