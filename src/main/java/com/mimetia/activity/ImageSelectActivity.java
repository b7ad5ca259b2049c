/*
 * Lets the user browse device images in a three-column staggered grid, newest-modified first.
 * onCreate wires the views and, on Android 6.0 and later, asks for storage access through a dialog
 * before init runs; the permission result for request code 1024 either runs init or finishes the
 * screen. init opens a MediaStore cursor shared with MediaScanTask, hands imagePaths to
 * ImagePickAdapter and starts the first scan on a background thread. The loading flag gates both
 * places that start a scan, the first load and reaching the bottom of the list, so no new scan
 * starts while it stays set.
 */
package com.mimetia.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mimetia.R;

import app.adapter.ImagePickAdapter;
import app.task.ActivityFinishListener;
import app.task.ImageSelectCancelListener;
import app.task.MediaScanTask;
import app.task.PermissionGrantListener;
import app.ui.ToastUtil;

import java.util.ArrayList;

public class ImageSelectActivity extends AppCompatActivity
{
	/**
	 * Query over the external images that the scans read from; it is closed in onDestroy.
	 */
	public Cursor cursor;
	public ArrayList imagePaths;
	public AppCompatImageButton backButton;
	public RecyclerView imageList;
	/**
	 * Set on the main thread before each scan thread starts; a scan is only started while it is
	 * false.
	 */
	public boolean loading = false;
	public AppCompatTextView titleView;
	public ImagePickAdapter adapter;
	public int batchSize=61;
	public final void init(){
		imagePaths = new ArrayList<>();
        // Only the row id and file path columns are fetched, sorted by modification date
        // descending so the newest images come first.
        cursor = getContentResolver()
			.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", MediaStore.Images.Media.DATA},
			null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener(){
				public void onScrollStateChanged(@NonNull RecyclerView parent, int newState){
					super.onScrollStateChanged(parent, newState);
					if(newState == RecyclerView.SCROLL_STATE_IDLE)
					{
						// Fires only at the bottom of the list; the non-empty check keeps an empty
						// list, which can never scroll, from starting a new scan on every idle
						// event.
						if(!imageList.canScrollVertically(1) && imagePaths.size() > 0)
						{
							if(!loading)
							{
								loading = true;
								new Thread(new MediaScanTask(ImageSelectActivity.this)).start();
							}
						}
					}
				}
			});
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        imageList.setLayoutManager(layoutManager);
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getSize fills point with the display size in pixels; only the width, point.x, is passed
        // on to the adapter.
        display.getSize(point);
        // 新开线程获取图片
        adapter = new ImagePickAdapter(this, imagePaths, point.x);
        imageList.setAdapter(adapter);
        // Starts the first batch; loading is false here unless a scan from an earlier init call is
        // still running.
        if(!loading)
        {
            loading = true;
            new Thread(new MediaScanTask(this)).start();
        }
	}
	@Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.loading = false;
		super.onCreate(savedInstanceState);
		Window window=getWindow();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_imageselect);
		backButton=findViewById(R.id.activityimageselectImageButton1);
		imageList=findViewById(R.id.activityimageselectRecyclerView1);
		titleView=findViewById(R.id.activityimageselectAppCompatTextViewTitle);
		backButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					finish();
				}
			});
		// The title text comes from the launching intent's title extra.
		titleView.setText(this.getIntent().getStringExtra("标题名称"));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
            // 先检查权限
            ArrayList<String> requestPermission = new ArrayList<>();
            // Both read and write storage must already be granted for init to run at once; each
            // missing one goes into the list handed to PermissionGrantListener.
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
                requestPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
                requestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
            if(requestPermission.size() == 0)
			{
                this.init();
			}
			else
			{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("为读取手机图片设置头像，需要您授予本APP手机存储权限");
                builder.setNegativeButton("授权", new PermissionGrantListener(this, requestPermission));
                builder.setNeutralButton("取消", new ActivityFinishListener(this));
                builder.setOnCancelListener(new ImageSelectCancelListener(this));
                builder.create().show();
			}
		}
		else
		{
			this.init();
		}
    }
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any request code other than 1024 skips the check and reaches the toast and finish below.
		switch(requestCode){
			case 1024://自定义的code
				// An empty grantResults array (an interrupted request) counts as denied.
				boolean permissionAllOk=grantResults.length > 0;
				// One denied entry is enough to refuse: with grants [GRANTED, DENIED] the loop
				// stops at the second entry and the screen closes.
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
					init();
					return;
				}
				break;
		}
		ToastUtil.showToast("为确保正常读取本地图片，请您授予本app存储权限");
		finish();
	}
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// A scan still running reads the cursor until it clears loading, so only then is it closed.
		if(cursor != null && !loading)
		{
			cursor.close();
		}
	}
}
