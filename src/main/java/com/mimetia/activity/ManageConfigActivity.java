package com.mimetia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.ManageConfigLoader;
import app.task.ManageConfigSaveTask;

/**
 * Settings form. The loader fills it when the screen opens, and the submit item starts the save
 * task. Both are handed this activity.
 */
public class ManageConfigActivity extends AppCompatActivity
{
	/**
	 * These fields are public and all are assigned in onCreate before either task is started.
	 */
	public Toolbar toolbar;
	public AppCompatEditText keyInput;
	public AppCompatCheckedTextView optionOne;
	public AppCompatCheckedTextView optionTwo;
	public AppCompatCheckedTextView optionThree;
	public AppCompatCheckedTextView optionFour;
	public AppCompatCheckedTextView optionFive;
	public AppCompatEditText valueInput;
	public AppCompatEditText hostInput;
	public AppCompatEditText portInput;
	public AppCompatEditText userInput;
	public AppCompatEditText passInput;
	public AppCompatEditText tokenInput;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This sets only the light-status-bar flag, so the status bar draws dark icons. Any other
		// system UI flags on the decor view are replaced.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_manage_config);
		toolbar = findViewById(R.id.manage_config_toolbar);
		keyInput = findViewById(R.id.manage_config_guest_limit);
		optionOne = findViewById(R.id.manage_config_rank_day);
		optionTwo = findViewById(R.id.manage_config_rank_week);
		optionThree = findViewById(R.id.manage_config_rank_month);
		optionFour = findViewById(R.id.manage_config_rank_year);
		optionFive = findViewById(R.id.manage_config_rank_all);
		valueInput = findViewById(R.id.manage_config_view_samples);
		hostInput = findViewById(R.id.manage_config_view_score);
		portInput = findViewById(R.id.manage_config_download_samples);
		userInput = findViewById(R.id.manage_config_download_score);
		passInput = findViewById(R.id.manage_config_favorite_samples);
		tokenInput = findViewById(R.id.manage_config_favorite_score);

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("杂项配置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Each option toggles its own checked state independently
		optionOne.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	// CheckedTextView does not toggle itself on click, so each listener flips the
				 	// state by hand.
				 	if(!optionOne.isChecked()) {
						optionOne.setChecked(true);
					} else {
						optionOne.setChecked(false);
					}
				 }
			 }
		);

		optionTwo.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	if(!optionTwo.isChecked()) {
						optionTwo.setChecked(true);
					} else {
						optionTwo.setChecked(false);
					}
				 }
			 }
		);

		optionThree.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	if(!optionThree.isChecked()) {
						optionThree.setChecked(true);
					} else {
						optionThree.setChecked(false);
					}
				 }
			 }
		);

		optionFour.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	if(!optionFour.isChecked()) {
						optionFour.setChecked(true);
					} else {
						optionFour.setChecked(false);
					}
				 }
			 }
		);

		optionFive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!optionFive.isChecked()) {
						optionFive.setChecked(true);
					} else {
						optionFive.setChecked(false);
					}
				}
			}
		);

		// Started last, so every view field above is already assigned when the loader gets the
		// activity. The loader runs off the UI thread.
		new Thread(new ManageConfigLoader(this)).start();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 1 is the id that onOptionsItemSelected handles as submit.
		menu.add(0, 1, 1, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// Returning true after finish() consumes the up event.
				finish();
				break;
			case 1:
				// Submit only when every input field is filled in
				if (keyInput.length() > 0 &&
					valueInput.length() > 0 &&
					hostInput.length() > 0 &&
					portInput.length() > 0 &&
					userInput.length() > 0 &&
					passInput.length() > 0 &&
					tokenInput.length() > 0
				) {
					// Each tap that passes starts its own save thread. When any check fails, the
					// tap is consumed with no feedback.
					new Thread(new ManageConfigSaveTask(ManageConfigActivity.this)).start();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
