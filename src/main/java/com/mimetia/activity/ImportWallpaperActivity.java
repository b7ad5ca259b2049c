/*
 * Imports a video received through a share or view intent and passes it on to wallpaper_start.
 * onCreate first requires a stored device id, then takes the video URI from the send intent's
 * stream extra or from the intent data. On Android 6.0 and later, file: URIs need storage read and
 * write access, requested through a dialog whose grant leads to onRequestPermissionsResult; every
 * other path calls importVideo directly. importVideo hands the URI to UriImportTask on a
 * background thread; success calls wallpaper_start, while an error shows a dialog whose dismissal
 * closes the screen.
 */
package com.mimetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mimetia.R;
import com.gardelia.tools.ImportHelper;
import com.gardelia.tools.UriImportTask;
import com.gardelia.tools.wallpaper_start;

import app.task.ImportPermissionClickListener;
import app.task.ImportWallpaperCancelListener;
import app.task.ImportWallpaperOkListener;

import java.util.ArrayList;

public class ImportWallpaperActivity extends Activity
{

	/**
	 * Video to import; set in onCreate and read later by the import thread. It may be null when
	 * the intent carries none.
	 */
	public Uri videoUri;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		findViewById(android.R.id.title).setVisibility(View.GONE);
		setContentView(R.layout.canstart);
		SharedPreferences devicePrefs= getSharedPreferences("设备", Context.MODE_PRIVATE);
		// A missing key comes back as the default, so an absent id and an empty stored id both
		// stop the import with a toast.
		String deviceId=devicePrefs.getString("设备id", "");
		if(deviceId.equals("")) {
			Toast.makeText(this, "请打开app主页后重试", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// ACTION_SEND delivers the video as the EXTRA_STREAM extra; any other action, such as a
		// view, carries it as the intent data.
		if(getIntent().getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
			videoUri = getIntent().<Uri>getParcelableExtra(Intent.EXTRA_STREAM);
		}else{
			videoUri = getIntent().getData();
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only file: URIs go through the storage permission check. Other schemes, and a share
			// without a video, import directly; the import then reports a missing video as its read error.
			if(videoUri != null && videoUri.toString().startsWith("file")) {
				ArrayList<String> requestPermission = new ArrayList<>();
				if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				}
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (requestPermission.size() == 0) {
					importVideo();
				
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("为读取手机视频并导入，需要您授予本APP手机存储权限");
					builder.setPositiveButton("授权", new ImportPermissionClickListener(this, requestPermission));
					builder.setNeutralButton("取消", new ImportWallpaperOkListener(this));
					// Only a cancel (Back or a touch outside) closes the screen: the dialog also goes away after
					// 授权, and the import must then wait for the permission result.
					builder.setOnCancelListener(new ImportWallpaperCancelListener(this));
					builder.show();
				}
			}else{
				importVideo();
			}
		}else{
			importVideo();
		}
	}
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any request code other than 1024 falls through to the failure toast and finish.
		switch(requestCode){
			case 1024://自定义的code
				// An empty grantResults array (an interrupted request) counts as denied.
				boolean permissionAllOk=grantResults.length > 0;
				// One denied result rejects the whole request, so the import only runs when every
				// requested permission was granted.
				for(int res : grantResults)
				{
					if(res == PackageManager.PERMISSION_DENIED)
					{
						permissionAllOk = false;
						break;
					}
				}
				if(permissionAllOk)
				{
					//权限通过。
					importVideo();
					return;
				}
				break;
		}
		Toast.makeText(this, "导入并设为壁纸失败，导入当前壁纸需要授予“星咪视频壁纸”存储权限", Toast.LENGTH_LONG).show();
		ImportWallpaperActivity.this.finish();
	}

	public final void importVideo()
	{
		// The outer thread only builds the helper and callback, then starts a second thread that
		// runs the actual import.
		new Thread(new Runnable(){

				@Override
				public void run()
				{
					ImportHelper helper = new ImportHelper(ImportWallpaperActivity.this);
					// The URI is read when this thread runs, after onCreate has already set it.
					Uri uri = videoUri;
					ImportHelper.ImportCallback callback = new ImportHelper.ImportCallback(){

							@Override
							public void onImportSuccess()
							{
								// The screen is not finished on success; the next step is left to
								// wallpaper_start.
								wallpaper_start.start(ImportWallpaperActivity.this, true);
							}

							@Override
							public void onImportError(String error)
							{
								AlertDialog.Builder builder=new AlertDialog.Builder(ImportWallpaperActivity.this);
								builder.setTitle("视频读取失败");
								builder.setMessage(error);
								builder.setPositiveButton("确定", new DismissOnClickListener());
								// Any dismissal, by the button or by a cancel, ends the activity,
								// so a failed read always leaves the screen.
								builder.setOnDismissListener(new DialogInterface.OnDismissListener(){

										@Override
										public void onDismiss(DialogInterface dialog)
										{
											ImportWallpaperActivity.this.finish();
										}
									});
								builder.show();
							}
						};
					new Thread(new UriImportTask(helper, uri, callback)).start();
				}
			}).start();
	}
}
