package com.mimetia.activity;

/**
 * Posted after LoadIndexResult, so loading is cleared only once the list has been updated. It runs
 * on the UI thread, where loading is read.
 */
public final class ManageFindIndexActivity$FetchIndexList$StopRefresh implements Runnable
{
	public final ManageFindIndexActivity$FetchIndexList task;
	
	public ManageFindIndexActivity$FetchIndexList$StopRefresh(ManageFindIndexActivity$FetchIndexList task)
	{
		this.task = task;
	}
	
	@Override
	public final void run()
	{
		ManageFindIndexActivity activity = task.activity;
		activity.loading = false;
		activity.swipeRefresh.setRefreshing(false);
	}
}
