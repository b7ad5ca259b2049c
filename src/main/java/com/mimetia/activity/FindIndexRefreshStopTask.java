package com.mimetia.activity;

/**
 * Posted after FindIndexListResultTask, so loading is cleared only once the list has been
 * updated. It runs on the UI thread, where loading is read.
 */
public final class FindIndexRefreshStopTask implements Runnable
{
	public final FindIndexListLoader loader;
	
	public FindIndexRefreshStopTask(FindIndexListLoader loader)
	{
		this.loader = loader;
	}
	
	@Override
	public final void run()
	{
		ManageFindIndexActivity activity = loader.activity;
		activity.loading = false;
		activity.swipeRefresh.setRefreshing(false);
	}
}
