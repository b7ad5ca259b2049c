package app.task;

import com.mimetia.R;
import com.mimetia.activity.GardeLiaInfoActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes the wallpaper from the "壁纸id" extra from favorites. On status 200 it clears hasFavorite
 * and swaps likeIcon to favorite_circle_grey.
 */
public final class WallpaperFavoriteRemoveTask implements Runnable {
    public final GardeLiaInfoActivity activity;

    public WallpaperFavoriteRemoveTask(GardeLiaInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity, "收藏:取消收藏壁纸");
        JSONObject data = new JSONObject();
        try {
            data.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            request.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(request.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.getInt("状态码") == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            activity.mWallpaper.hasFavorite = false;
                            activity.likeIcon.setImageResource(R.drawable.favorite_circle_grey);
                        }
                    });
                } else {
                    ToastUtil.showToastOnUiThread(activity, result.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }
        // Cleared on every path so another favorite toggle can be sent.
        activity.likeInProgress = false;
    }
}
