/*
 * Worker-thread body for one WallpaperFragment load. It builds a request whose type comes from the
 * "类型" argument, adds the optional argument pair and the current cursor, and blocks on the
 * retrying request. It then posts a WallpaperResultHandler to the UI thread and, after an 800 ms
 * sleep, a WallpaperRefreshDone.
 */
package app.feed;

import android.app.Activity;

import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperLoader implements Runnable {

    public final WallpaperFragment fragment;

    public final boolean refresh;

    public WallpaperLoader(WallpaperFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        final WallpaperFragment frg = fragment;
        JSONObject sendObj = ApiClient.buildBaseRequest(frg.getActivity(), frg.getArguments().getString("类型"));
        JSONObject dataObj = new JSONObject();
        try {
            // Added only when both keys are present: the value of "上传类型" becomes the key and the
            // value of "上传内容" its value.
            if (frg.getArguments().containsKey("上传类型") && frg.getArguments().containsKey("上传内容")) {
                dataObj.put(frg.getArguments().getString("上传类型"), frg.getArguments().getString("上传内容"));
            }
            dataObj.put("返回标签", frg.cursor);
            sendObj.put("数据", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = ApiClient.requestWithRetry(sendObj.toString());
        Activity activity = frg.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new WallpaperResultHandler(this, response));
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Read again after the sleep; if the activity was destroyed meanwhile, the spinner post is
        // skipped.
        activity = frg.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new WallpaperRefreshDone(this));
        }

    }
}
