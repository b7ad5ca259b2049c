/*
 * Sends the add-favorite request and reports the result. The request runs on the calling thread,
 * and only the success path changes activity state, posted to the UI thread; every failure becomes
 * a toast.
 */
package app.task;

import com.mimetia.R;
import com.mimetia.activity.GardeLiaInfoActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the wallpaper from the "壁纸id" extra to favorites. On status 200 it sets hasFavorite and
 * swaps likeIcon to favorite_circle_red.
 */
public final class WallpaperFavoriteAddTask implements Runnable {
    public final GardeLiaInfoActivity activity;

    public WallpaperFavoriteAddTask(GardeLiaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The request carries only the wallpaper id under "数据", for the "收藏:收藏壁纸" action.
        JSONObject jsonObject = ApiClient.buildBaseRequest(activity, "收藏:收藏壁纸");
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            jsonObject.put("数据", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(jsonObject.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject3 = new JSONObject(response);
                // getInt throws when "状态码" is missing, and a non-200 reply without "备注" throws
                // too; both end in the "服务器错误" toast.
                if (jsonObject3.getInt("状态码") == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            activity.mWallpaper.hasFavorite = true;
                            activity.likeIcon.setImageResource(R.drawable.favorite_circle_red);
                        }
                    });
                } else {
                    ToastUtil.showToastOnUiThread(activity, jsonObject3.getString("备注"));
                }
            } catch (Exception e2) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            // A response equal to "httpErr" is not parsed and shows the network error toast.
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }
        // Cleared on every outcome, on this thread right after any UI work is posted, so it can
        // turn false before the icon changes.
        activity.likeInProgress = false;
    }
}
