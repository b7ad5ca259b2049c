/*
 * Video picker screen with two tabs, a recent grid and a local file browser, built only once
 * storage access is settled. On Android M and later, onCreate checks the read and write storage
 * permissions. It calls init directly when both are held; otherwise a dialog hands the missing
 * list to VideoSelectPermissionListener. onRequestPermissionsResult calls init only when request
 * 1024 is fully granted. init sets initialized, which onBackPressed checks before touching either
 * fragment. In the local tab, Back walks up the directory tree and closes the screen once it
 * reaches the external storage root.
 */
package com.mimetia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.mimetia.R;
import com.gardelia.tools.MediaUtils;

import app.task.VideoSelectPermissionListener;
import app.task.VideoSelectFinishListener;
import app.task.VideoSelectCancelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.feed.FileSortComparator;
import app.feed.VideoGridFragment;
import app.feed.LocalFilesFragment;

import app.ui.ToastUtil;

public class VideoSelectActivity extends AppCompatActivity {
	/**
	 * Stays false until init runs; while false, Back does nothing, because onBackPressed neither
	 * touches the fragments nor calls super.
	 */
	public boolean initialized = false;
	public XTabLayout tabLayout;
	public ViewPager viewPager;
	public AppCompatImageButton backButton;
	public AppCompatTextView helpText;
	public VideoGridFragment recentFragment;
	public LocalFilesFragment localFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_video_select);
		
		tabLayout = findViewById(R.id.video_select_tab_layout);
		viewPager = findViewById(R.id.video_select_view_pager);
		backButton = findViewById(R.id.video_select_back_button);
		helpText = findViewById(R.id.video_select_help_text);
		
		backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		helpText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(VideoSelectActivity.this, WebViewActivity.class);
					intent.putExtra("标题名称", "进阶技巧");
					intent.putExtra("网页地址", "http://help.app.example/video_select_help.html");
					startActivity(intent);
				}
			});
		
		// Runtime permission checks apply only from API 23; below that, init runs at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			// Only the missing permissions are collected, so a device holding read but not write
			// passes a one-item list to the grant listener.
			if (permissions.size() == 0) init();
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("为读取手机视频并导入，需要您授予本APP手机存储权限");
				builder.setNegativeButton("授权", new VideoSelectPermissionListener(this, permissions));
				builder.setNeutralButton("取消", new VideoSelectFinishListener(this));
				builder.setOnCancelListener(new VideoSelectCancelListener(this));
				builder.create().show();
			}
		}
		else {
			init();
		}
	}

	/**
	 * Called from onCreate when no permission is missing, or from onRequestPermissionsResult after
	 * a full grant.
	 */
	public final void init() {
		initialized = true;
		recentFragment = new VideoGridFragment();
		localFragment = new LocalFilesFragment();
		// On recreate the pager shows the restored fragments, so Back must act on those.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			if (restored instanceof VideoGridFragment) recentFragment = (VideoGridFragment) restored;
			if (restored instanceof LocalFilesFragment) localFragment = (LocalFilesFragment) restored;
		}
		// Fragments and titles are added in pairs, because the adapter reads both lists at the
		// same position.
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		adapter.fragments.add(recentFragment);
		adapter.titles.add("最近");
		adapter.fragments.add(localFragment);
		adapter.titles.add("本地");
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1024 is the only one accepted; any other code falls through to the toast
		// and finish below.
		switch (requestCode){
			case 1024:
				// An empty grantResults array (an interrupted request) counts as denied.
				boolean granted = grantResults.length > 0;
				// For example, results [GRANTED, DENIED] set granted to false at the second entry,
				// so the screen closes with a toast.
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_DENIED) {
						granted = false;
						break;
					}
				}
				if (granted) {
					init();
					return;
				}
		}
		// Reached on a denial, on an empty result or on an unknown request code, because case 1024
		// has no break and falls out of the switch.
		ToastUtil.showToast("为确保正常读取本地壁纸，请您授予本app存储权限");
		finish();
	}

	@Override
	public final void onBackPressed() {
		if (initialized) {
			// getUserVisibleHint tells which tab is current; in the recent tab, Back always closes
			// the screen.
			if (recentFragment.getUserVisibleHint())
				recentFragment.getActivity().finish();
			if (localFragment.getUserVisibleHint())
				if (localFragment.rootDir.getPath().equals(Environment.getExternalStorageDirectory()+"")) {
					localFragment.getActivity().finish();
				}
				else {
					// Otherwise the browser moves one level up and rebuilds its list in place. For
					// example, from <root>/Movies/Trips it moves to <root>/Movies, adds ".."
					// because that is not the root, then lists the folders and videos there.
					File rootDir = new File(localFragment.rootDir.getParent());
					localFragment.rootDir = rootDir;
					File[] files = rootDir.listFiles();
					localFragment.fileList.clear();
					// The ".." entry is left out at the root, so the list offers no step above it.
					if (!rootDir.getPath().equals(Environment.getExternalStorageDirectory()+""))
						localFragment.fileList.add(new File(".."));
					for (int i = 0; i < files.length; i++) {
						// Only directories and files that MediaUtils.isVideoFile accepts are
						// listed; all other files are hidden.
						if (files[i].isDirectory() ||
							MediaUtils.isVideoFile(files[i])) {
							localFragment.fileList.add(files[i]);
						}
					}
					// Sorting runs after ".." is added, so FileSortComparator decides where it
					// appears; notifyDataSetChanged then redraws the fragment's list.
					Collections.sort(localFragment.fileList, new FileSortComparator());
					localFragment.fileAdapter.notifyDataSetChanged();
				}
		}
	}
	
	/**
	 * Holds fragments and titles in two parallel raw lists that getItem and getPageTitle cast by
	 * position, so both lists must keep the same length and order.
	 */
	public static final class TabPagerAdapter extends FragmentPagerAdapter {
		public final ArrayList fragments = new ArrayList<Fragment>();
		public final ArrayList titles = new ArrayList<String>();
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public final Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}
		@Override
		public final int getCount() {
			return fragments.size();
		}
		@Override
		public final CharSequence getPageTitle(int position) {
			return (CharSequence) titles.get(position);
		}
	}
}
