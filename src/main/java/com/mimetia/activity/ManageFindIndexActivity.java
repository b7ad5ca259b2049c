/*
 * Lists discovery index entries and lets the user add one through a dialog. loadIndexes starts
 * FindIndexListLoader on a worker thread; the tasks it posts refill indexList on the UI thread,
 * notify indexAdapter, and later clear loading. Both onCreate and the pull-to-refresh gesture go
 * through loadIndexes.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.adapter.FindIndexAdapter;
import app.task.IndexAddClickListener;

import java.util.ArrayList;

public class ManageFindIndexActivity extends AppCompatActivity
{
	public SwipeRefreshLayout swipeRefresh;
	public RecyclerView recyclerView;
	public AlertDialog addDialog;
	/**
	 * Set before a fetch and cleared only by FindIndexRefreshStopTask on the UI thread, so only
	 * one fetch runs at a time.
	 */
	public boolean loading = false;
	/**
	 * Raw list of WallpaperRecord entries shared with indexAdapter; FindIndexListResultTask clears
	 * and refills it in place, so the adapter must keep this same instance.
	 */
	public ArrayList indexList;
	public FindIndexAdapter indexAdapter;
	
	public final void loadIndexes()
	{
		if (!loading)
		{
			loading = true;
			// Shows the spinner for calls from onCreate too; a swipe while a fetch runs is dropped
			// by the guard above.
			swipeRefresh.setRefreshing(true);
			new Thread(new FindIndexListLoader(ManageFindIndexActivity.this)).start();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Reset before anything else, so a new instance starts able to fetch.
		loading = false;
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		setContentView(R.layout.activity_manage_find_index);
		Toolbar toolbar = findViewById(R.id.manage_find_index_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("发现索引管理");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		recyclerView = findViewById(R.id.manage_find_index_list);
		swipeRefresh = findViewById(R.id.manage_find_index_refresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh()
				{
					loadIndexes();
				}
			});
		indexList = new ArrayList();
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		indexAdapter = new FindIndexAdapter(this, indexList);
		recyclerView.setAdapter(indexAdapter);
		// The list and adapter exist before this first fetch, which the result task relies on when
		// it clears the list and notifies the adapter.
		loadIndexes();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 1, 1, "添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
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
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(R.layout.dialog_find_index_add);
				// A new dialog is built on every tap of the add item and replaces the previous one
				// in addDialog.
				addDialog = builder.create();
				// show comes first so the dialog's layout is in place when the lookups below run.
				addDialog.show();
				AppCompatEditText nameInput = addDialog.findViewById(R.id.find_index_add_name);
				AppCompatEditText typeInput = addDialog.findViewById(R.id.find_index_add_type);
				AppCompatEditText tagIdInput = addDialog.findViewById(R.id.find_index_add_tag_id);
				// The listener takes its arguments as name, type, weight, tag id, which differs
				// from the lookup order here.
				AppCompatEditText weightInput = addDialog.findViewById(R.id.find_index_add_weight);
				((AppCompatButton) addDialog.findViewById(R.id.find_index_add_commit)).setOnClickListener(new IndexAddClickListener(ManageFindIndexActivity.this, nameInput, typeInput, weightInput, tagIdInput));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
