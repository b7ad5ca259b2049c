/*
 * Shows run information in one text view under a toolbar; onCreate binds both views, then starts
 * LoadRunInfoTask on a new thread, handing it the activity whose public infoText field it can
 * reach.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.LoadRunInfoTask;

public class ManageRunInfoActivity extends AppCompatActivity
{
	public Toolbar toolbar;
	public AppCompatTextView infoText;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_manage_run_info);
		toolbar = findViewById(R.id.manage_run_info_toolbar);
		infoText = findViewById(R.id.manage_run_info_text);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("运行信息");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Nothing in this class starts the task again after onCreate; there is no refresh gesture
		// or menu item for it.
		new Thread(new LoadRunInfoTask(ManageRunInfoActivity.this)).start();
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
