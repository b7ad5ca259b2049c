/*
 * On every text change, writes the current length out of 8 into counterView and hides hintView.
 */
package app.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class CounterTextWatcher implements TextWatcher {

	public final TextView counterView;
	public final TextView hintView;

	public CounterTextWatcher(TextView counterView, TextView hintView) {
		this.counterView = counterView;
		this.hintView = hintView;
	}

	public final void afterTextChanged(Editable s) {

	}


	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}


	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// The 8 is only displayed, and the length is not limited here: 10 characters show "10/8".
		counterView.setText(s.length() + "/8");
		hintView.setVisibility(View.GONE);
	}

}
