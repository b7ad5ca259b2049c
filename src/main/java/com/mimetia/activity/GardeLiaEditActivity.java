/*
 * Edit screen for one wallpaper, identified by the string extra "壁纸id" in the launching intent.
 * onCreate binds the views, wires the cover, shelf and downscale controls, then starts
 * LoadWallpaperDetailTask on a new thread. Each server action runs as a task on its own thread and
 * is handed this activity, whose views and shelfState are public fields. Saving is triggered from
 * the toolbar "确定" item. A new cover comes back from ImageSelectActivity through onActivityResult,
 * which starts the upload.
 */
package com.mimetia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.mimetia.R;

import app.task.GardeLiaDowngradeTask;
import app.task.WallpaperOnlineTask;
import app.task.WallpaperOfflineTask;
import app.task.WallpaperCoverUploadTask;
import app.task.LoadWallpaperDetailTask;
import app.task.SaveWallpaperEditTask;

import app.ui.LoadingDialog;

public class GardeLiaEditActivity extends AppCompatActivity {
	public Toolbar toolbar;
	public AppCompatTextView wallpaperIdText, onlineText, exposureCountText, viewCountText, downloadCountText, favoriteCountText;
	public AppCompatEditText nameEdit, infoEdit, creatorIdEdit, levelEdit;
	public AppCompatButton shelfButton, downscaleButton;
	public AppCompatImageView coverImage;
	public LoadingDialog uploader;
	/**
	 * Selects the shelf button's prompt and task: 1 asks to take the wallpaper down and runs
	 * WallpaperOfflineTask, while 0 asks to put it up and runs WallpaperOnlineTask. It starts at
	 * 1, and nothing in this class changes it.
	 */
	public int shelfState = 1;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_video_wallpaper_edit);

		// finish() only marks the activity to close; execution still continues through the rest of
		// onCreate.
		if (getIntent().getStringExtra("壁纸id") == null) {
			finish();
		}

		toolbar = findViewById(R.id.video_wallpaper_edit_toolbar);
		wallpaperIdText = findViewById(R.id.video_wallpaper_edit_wallpaper_id_text);
		// Several fields are bound to ids whose names differ from them (infoEdit to price_edit,
		// levelEdit to status_edit and so on), so keep this mapping when the layout changes.
		nameEdit = findViewById(R.id.video_wallpaper_edit_name_edit);
		infoEdit = findViewById(R.id.video_wallpaper_edit_price_edit);
		coverImage = findViewById(R.id.video_wallpaper_edit_cover_image);
		onlineText = findViewById(R.id.video_wallpaper_edit_author_text);
		shelfButton = findViewById(R.id.video_wallpaper_edit_shelf_button);
		viewCountText = findViewById(R.id.video_wallpaper_edit_duration_text);
		downloadCountText = findViewById(R.id.video_wallpaper_edit_size_text);
		favoriteCountText = findViewById(R.id.video_wallpaper_edit_price_text);
		exposureCountText = findViewById(R.id.video_wallpaper_edit_resolution_text);
		creatorIdEdit = findViewById(R.id.video_wallpaper_edit_description_edit);
		downscaleButton = findViewById(R.id.video_wallpaper_edit_downscale_button);
		levelEdit = findViewById(R.id.video_wallpaper_edit_status_edit);

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("壁纸编辑");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		wallpaperIdText.setText(getIntent().getStringExtra("壁纸id"));
		coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GardeLiaEditActivity.this, ImageSelectActivity.class);
					intent.putExtra("标题名称", "封面选择");
					// Request code 6587 is matched again in onActivityResult, so the two must
					// change together.
					startActivityForResult(intent, 6587);
				}
			});
		shelfButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(GardeLiaEditActivity.this);
					// A shelfState other than 0 or 1 leaves the dialog without a message, and its
					// confirm button then starts nothing.
					if (shelfState == 1)
						builder.setMessage("确定下架吗？");
					else if (shelfState == 0)
						builder.setMessage("确定上架吗？");
					// The confirm action sits in the negative-button slot. shelfState is read
					// again when it is tapped, so the task follows the value at confirm time, not
					// at the time the dialog opened.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (shelfState == 1) {
									new Thread(new WallpaperOfflineTask(GardeLiaEditActivity.this)).start();
								}
								else if (shelfState == 0) {
									new Thread(new WallpaperOnlineTask(GardeLiaEditActivity.this)).start();
								}
							}
						});
					builder.create().show();
				}
			});
		downscaleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(GardeLiaEditActivity.this);
					builder.setMessage("确定降1080吗？");
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread(new GardeLiaDowngradeTask(GardeLiaEditActivity.this)).start();
							}
						});
					builder.create().show();
				}
			});
		
		// The dialog is created once here and reused for every cover upload in onActivityResult.
		uploader = new LoadingDialog(this);
		// Detail loading starts only after every view is bound and the dialog exists, since the
		// task receives this activity.
		new Thread(new LoadWallpaperDetailTask(this)).start();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected matches to start saving.
		MenuItem menuItem = menu.add(0, 1, 1, "确定");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				// Save starts only when name and info are both non-empty and
				// the level field holds exactly one character.
				if (nameEdit.length()>0 &&
						infoEdit.length()>0 &&
						levelEdit.getText().length() == 1) {
					// For example, a level of "3" with a name and info filled in saves, while "12"
					// or an empty level is ignored.
					new Thread(new SaveWallpaperEditTask(this)).start();
				}
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Handled items return true even when the save was skipped, so the tap is consumed without
		// any feedback.
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code 8174 must match; any other result, including a
		// cancel, is ignored.
		if (requestCode == 6587 && resultCode == 8174) {
			String coverPath = data.getStringExtra("path");
			// The loading dialog is shown on the UI thread before the upload thread starts, so it
			// is already up when the upload begins.
			uploader.setMessage("封面修改中");
			uploader.show();
			new Thread( new WallpaperCoverUploadTask(this, coverPath)).start();
		}
	}
	
}
