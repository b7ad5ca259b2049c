/*
 * Runs one followed-list request on a worker thread: it builds the request with the fragment's
 * current nextTag, blocks until ApiClient returns, and posts the reply to the UI thread as a
 * FollowedTagsResultRunnable. After an 800 ms pause it posts FollowedTagsStopRefresh, for paging
 * loads as well as refreshes.
 */
package app.feed;

import android.app.Activity;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class FollowedTagsTask implements Runnable {
    public final FollowedTagsFragment fragment;
    public final boolean refresh;

    public FollowedTagsTask(FollowedTagsFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    //实际的子线程
    @Override
    public void run() {
        //发起网络请求
        JSONObject baseJson = ApiClient.buildBaseRequest(fragment.getActivity(), "标签:获取关注列表");
        JSONObject dataJson = new JSONObject();
        try {
            // nextTag is read here, when the task runs on the worker thread, not when loadData
            // created the task.
            dataJson.put("返回标签", fragment.nextTag);
            baseJson.put("数据", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String res = ApiClient.requestWithRetry(baseJson.toString());
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            //在主线程里，解析网络请求结果
            activity.runOnUiThread(new FollowedTagsResultRunnable(this, res));
        }
        //800ms后再停止下拉刷新的动画
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The activity is looked up again because during the sleep the fragment may have been
        // detached or its activity destroyed.
        activity = fragment.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            //在主线程里，停止下拉刷新动画效果
            activity.runOnUiThread(new FollowedTagsStopRefresh(this));
        }
    }
}
