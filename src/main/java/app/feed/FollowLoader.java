/*
 * Runs on a worker thread and sends one feed-page request carrying the fragment's current cursor,
 * blocking until the reply arrives. It then posts a FollowResultHandler to the UI thread and,
 * about 800 ms later, a FollowRefreshDone.
 */
package app.feed;

import android.app.Activity;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class FollowLoader implements Runnable {

    public final FollowFragment fragment;

    public final boolean refresh;

    public FollowLoader(FollowFragment frg, boolean refresh) {
        fragment = frg;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        FollowFragment frg = fragment;
        JSONObject sendObj = ApiClient.buildBaseRequest(frg.getActivity(), "首页:获取关注壁纸列表");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("返回标签", frg.cursor);
            sendObj.put("数据", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Blocking call; the handler treats a reply of "httpErr" as a network failure.
        String result = ApiClient.requestWithRetry(sendObj.toString());
        Activity activity = frg.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new FollowResultHandler(this, result));

        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // getActivity() is read again after the sleep, since the fragment may have been detached
        // or the activity destroyed in the meantime.
        activity = frg.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new FollowRefreshDone(this));
        }

    }
}
