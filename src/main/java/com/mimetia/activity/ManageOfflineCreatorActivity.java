/*
 * Shows deactivated creators in a three-column staggered grid, with DeactivatedCreatorAdapter
 * drawing the items list. Each load runs LoadDeactivatedCreatorsTask on a new thread, started from
 * onCreate and from pull-to-refresh, and the loading flag keeps a second load from starting while
 * one is marked as running.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.task.LoadDeactivatedCreatorsTask;

import app.adapter.DeactivatedCreatorAdapter;

import java.util.ArrayList;

public class ManageOfflineCreatorActivity extends AppCompatActivity
{
	public Toolbar toolbar;
	public RecyclerView list;
	public SwipeRefreshLayout swipeRefresh;
	public ArrayList items;
	public DeactivatedCreatorAdapter adapter;
	/**
	 * Set true before each load; this class never sets it back, so a further swipe starts a load
	 * only after it is reset to false through the public field.
	 */
	public boolean loading = false;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_manage_offline_creator);
		toolbar = findViewById(R.id.manage_offline_creator_toolbar);
		list = findViewById(R.id.manage_offline_creator_list);
		swipeRefresh = findViewById(R.id.manage_offline_creator_refresh);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("已注销作者管理");
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh()
				{
					if (!loading)
					{
						loading = true;
						swipeRefresh.setRefreshing(true);
						new Thread(new LoadDeactivatedCreatorsTask(ManageOfflineCreatorActivity.this)).start();
					}
				}
			});
		items = new ArrayList();
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		list.setLayoutManager(layoutManager);
		adapter = new DeactivatedCreatorAdapter(this, items);
		list.setAdapter(adapter);
		// On a fresh instance loading is still false here, so the first load always starts, and
		// the spinner is shown before the thread runs.
		if (!loading)
		{
			loading = true;
			swipeRefresh.setRefreshing(true);
			new Thread(new LoadDeactivatedCreatorsTask(ManageOfflineCreatorActivity.this)).start();
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// No options menu is added, so only the up arrow is handled in this switch.
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
