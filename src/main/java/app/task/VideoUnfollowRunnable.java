/*
 * Worker-thread task that unfollows the creator of the wallpaper shown in GardeLiaInfoActivity
 * through "作者:取消关注作者". On a 200 status it marks the wallpaper as not followed and restores the
 * follow label's text and background on the UI thread; other outcomes show a toast. It ends by
 * clearing cancelInProgress.
 */
package app.task;

import com.mimetia.R;
import com.mimetia.activity.GardeLiaInfoActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class VideoUnfollowRunnable implements Runnable {
    public final GardeLiaInfoActivity activity;

    public VideoUnfollowRunnable(GardeLiaInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "作者:取消关注作者");
        JSONObject data = new JSONObject();

        try {
            // The creator id comes from the activity's current wallpaper, which must be set, since
            // only JSONException is caught here.
            data.put("作者id", activity.mWallpaper.creatorId);
            json.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = ApiClient.requestWithRetry(json.toString());
        if(!response.equals("httpErr")) {
            try {
                json = new JSONObject(response);
                if(json.getInt("状态码") == 200) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This call already runs on the UI thread, where runOnUiThread
                            // executes the action at once.
                            VideoUnfollowRunnable.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps the wallpaper model in step with the label set below.
                                    VideoUnfollowRunnable.this.activity.mWallpaper.hasFollowCreator = false;
                                    VideoUnfollowRunnable.this.activity.followText.setText("关注");
                                    VideoUnfollowRunnable.this.activity.followText.setBackgroundResource(R.drawable.follow_bg_unfollowed);
                                }
                            });
                        }
                    });
                } else {
                    ToastUtil.showToastOnUiThread(activity, json.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity, "服务器错误");
            }
        } else {
            ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
        }

        // Reached on every response branch, so another unfollow tap is accepted.
        activity.cancelInProgress = false;
    }
}
