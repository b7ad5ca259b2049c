package com.mimetia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.UserLogOffTask;

/**
 * Lets an admin log off an account given its user id and phone number, confirmed from the
 * toolbar.
 */
public class UserLogOffActivity extends AppCompatActivity {
	public Toolbar toolbar;
	public AppCompatEditText userIdEdit, phoneEdit;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_user_logoff);

		toolbar = findViewById(R.id.user_logoff_toolbar);
		userIdEdit = findViewById(R.id.user_logoff_username_edit);
		phoneEdit = findViewById(R.id.user_logoff_password_edit);

		toolbar.setTitle("用户注销");
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("用户注销");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id matched in onOptionsItemSelected, so change both together.
		MenuItem menuItem = menu.add(0, 1, 1, "确定");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				// The logoff task starts only when both boxes are non-empty; otherwise the
				// tap is still consumed and nothing happens.
				if (userIdEdit.length()>0 &&
						phoneEdit.length()>0) {
					new Thread(new UserLogOffTask(this)).start();
				}
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
