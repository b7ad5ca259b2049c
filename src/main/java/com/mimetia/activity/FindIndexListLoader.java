package com.mimetia.activity;

import com.gardelia.tools.ApiClient;

/**
 * Runs on a worker thread. Both results go through runOnUiThread, which keeps them in posting
 * order.
 */
public final class FindIndexListLoader implements Runnable
{
	public final ManageFindIndexActivity activity;
	
	public FindIndexListLoader(ManageFindIndexActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		final String response = ApiClient.requestWithRetry(ApiClient.buildBaseRequest(activity, "管理发现索引:获取索引列表").toString());
		activity.runOnUiThread(new FindIndexListResultTask(this, response));
		// Keep the refresh indicator visible briefly before hiding it
		try
		{
			Thread.sleep(800l);
		} catch (InterruptedException e)
		{
			// An interrupt only cuts the delay short. FindIndexRefreshStopTask is still posted
			// afterwards.
			e.printStackTrace();
		}
		activity.runOnUiThread(new FindIndexRefreshStopTask(this));
	}
}
