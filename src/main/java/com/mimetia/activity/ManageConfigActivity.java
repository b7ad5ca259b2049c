/*
 * Shows a form of miscellaneous server settings: seven text fields and five independently toggled
 * rank options, all held in public fields that ManageConfigLoader and ManageConfigSaveTask can
 * reach through the activity passed to each. onCreate binds the views and then starts
 * ManageConfigLoader on a new thread. The submit menu item starts ManageConfigSaveTask on another
 * thread, but only once every text field holds input.
 */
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

public class ManageConfigActivity extends AppCompatActivity
{
	public Toolbar toolbar;
	public AppCompatEditText guestLimitInput;
	public AppCompatCheckedTextView rankDayOption;
	public AppCompatCheckedTextView rankWeekOption;
	public AppCompatCheckedTextView rankMonthOption;
	public AppCompatCheckedTextView rankYearOption;
	public AppCompatCheckedTextView rankAllOption;
	public AppCompatEditText viewSamplesInput;
	public AppCompatEditText viewScoreInput;
	public AppCompatEditText downloadSamplesInput;
	public AppCompatEditText downloadScoreInput;
	public AppCompatEditText favoriteSamplesInput;
	public AppCompatEditText favoriteScoreInput;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Asks for dark status bar icons drawn over a light background.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// The layout must be set before the findViewById calls below, or they would find nothing.
		setContentView(R.layout.activity_manage_config);
		toolbar = findViewById(R.id.manage_config_toolbar);
		guestLimitInput = findViewById(R.id.manage_config_guest_limit);
		rankDayOption = findViewById(R.id.manage_config_rank_day);
		rankWeekOption = findViewById(R.id.manage_config_rank_week);
		rankMonthOption = findViewById(R.id.manage_config_rank_month);
		rankYearOption = findViewById(R.id.manage_config_rank_year);
		rankAllOption = findViewById(R.id.manage_config_rank_all);
		viewSamplesInput = findViewById(R.id.manage_config_view_samples);
		viewScoreInput = findViewById(R.id.manage_config_view_score);
		downloadSamplesInput = findViewById(R.id.manage_config_download_samples);
		downloadScoreInput = findViewById(R.id.manage_config_download_score);
		favoriteSamplesInput = findViewById(R.id.manage_config_favorite_samples);
		favoriteScoreInput = findViewById(R.id.manage_config_favorite_score);

		// The toolbar becomes the action bar first, so the getSupportActionBar calls below refer
		// to it; its up arrow then reaches onOptionsItemSelected as android.R.id.home.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("杂项配置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Each option toggles its own checked state independently
		rankDayOption.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	// Flips the checked state by hand on each click, since the view's state is
				 	// read with isChecked and set explicitly; the four listeners below repeat this
				 	// for their own option.
				 	if(!rankDayOption.isChecked()) {
						rankDayOption.setChecked(true);
					} else {
						rankDayOption.setChecked(false);
					}
				 }
			 }
		);

		rankWeekOption.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	if(!rankWeekOption.isChecked()) {
						rankWeekOption.setChecked(true);
					} else {
						rankWeekOption.setChecked(false);
					}
				 }
			 }
		);

		rankMonthOption.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	if(!rankMonthOption.isChecked()) {
						rankMonthOption.setChecked(true);
					} else {
						rankMonthOption.setChecked(false);
					}
				 }
			 }
		);

		rankYearOption.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				 	if(!rankYearOption.isChecked()) {
						rankYearOption.setChecked(true);
					} else {
						rankYearOption.setChecked(false);
					}
				 }
			 }
		);

		rankAllOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!rankAllOption.isChecked()) {
						rankAllOption.setChecked(true);
					} else {
						rankAllOption.setChecked(false);
					}
				}
			}
		);

		// Loading runs off the UI thread and starts last, after every view above is bound, so the
		// loader finds all fields set.
		new Thread(new ManageConfigLoader(this)).start();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 1 is the value matched by case 1 in onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS
		// keeps the submit text on the toolbar rather than in the overflow menu.
		menu.add(0, 1, 1, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case 1:
				// Submit only when every input field is filled in
				if (guestLimitInput.length() > 0 &&
					viewSamplesInput.length() > 0 &&
					viewScoreInput.length() > 0 &&
					downloadSamplesInput.length() > 0 &&
					downloadScoreInput.length() > 0 &&
					favoriteSamplesInput.length() > 0 &&
					favoriteScoreInput.length() > 0
				) {
					// The five rank options take no part in the check, so a save may start with
					// none of them checked; an empty text field makes the tap do nothing, with no
					// message shown.
					new Thread(new ManageConfigSaveTask(ManageConfigActivity.this)).start();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Returning true marks the home and submit items as handled; any other id is passed to the
		// superclass instead.
		return true;
	}
}
