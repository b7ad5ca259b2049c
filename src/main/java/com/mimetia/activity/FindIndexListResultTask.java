package com.mimetia.activity;

import app.model.WallpaperRecord;

import java.util.Collections;

import app.ui.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the index-list response on the UI thread. It is posted before FindIndexRefreshStopTask.
 */
public final class FindIndexListResultTask implements Runnable
{
	public final FindIndexListLoader loader;
	public final String response;
	
	public FindIndexListResultTask(FindIndexListLoader loader, String response)
	{
		this.loader = loader;
		this.response = response;
	}
	
	@Override
	public final void run()
	{
		ManageFindIndexActivity activity = loader.activity;
		// A response of exactly httpErr is reported as a network error and is never parsed.
		if (!response.equals("httpErr"))
		{
			try
			{
				JSONObject jsonObj=new JSONObject(response);
				if(jsonObj.getInt("状态码") != 200)
				{
					// A non-200 status keeps the previous list and shows no message.
					return;
				}
				activity.indexList.clear();
				JSONArray jsonArray=jsonObj.optJSONArray("数据");
				// A reply without the data array leaves the list empty.
				for(int i=0;jsonArray != null && i < jsonArray.length();i++)
        		{
					// The record's fields carry index data: source holds type, url holds tag_id,
					// thumb holds tag_name, and level holds weight.
					WallpaperRecord wr=new WallpaperRecord();
					wr.id = jsonArray.getJSONObject(i).getString("id");
					wr.name = jsonArray.getJSONObject(i).getString("name");
					wr.source = jsonArray.getJSONObject(i).getString("type");
					wr.url = jsonArray.getJSONObject(i).getString("tag_id");
					wr.thumb = jsonArray.getJSONObject(i).getString("tag_name");
					wr.level = jsonArray.getJSONObject(i).getInt("weight");
					activity.indexList.add(wr);
				}
				Collections.sort(activity.indexList, new FindIndexWeightComparator());
				activity.indexAdapter.notifyDataSetChanged();
			}
			catch (JSONException e)
			{
				// A missing key lands here after the list was already cleared or partly filled, so
				// the adapter is told of what it holds now; the sort is skipped.
				activity.indexAdapter.notifyDataSetChanged();
				ToastUtil.showToast("服务器错误");
				e.printStackTrace();
			}
		}
		else
		{
			ToastUtil.showToast("网络错误");
		}
	}
}
