/*
 * Worker-thread task that follows the creator of the wallpaper shown in GardeLiaInfoActivity
 * through "作者:关注作者". On a 200 status it marks the wallpaper as followed and gives the follow label
 * its followed text and background on the UI thread; other outcomes show a toast. It ends by
 * clearing followInProgress.
 */
package app.task;

import com.mimetia.R;
import com.mimetia.activity.GardeLiaInfoActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class VideoFollowRunnable implements Runnable {
    public final GardeLiaInfoActivity activity;

    public VideoFollowRunnable(GardeLiaInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject json = ApiClient.buildBaseRequest(activity, "作者:关注作者");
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
                            VideoFollowRunnable.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps the wallpaper model in step with the label set below.
                                    VideoFollowRunnable.this.activity.mWallpaper.hasFollowCreator = true;
                                    VideoFollowRunnable.this.activity.followText.setText("已关注");
                                    VideoFollowRunnable.this.activity.followText.setBackgroundResource(R.drawable.follow_bg_followed);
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

        // Reached on every response branch, so another follow tap is accepted.
        activity.followInProgress = false;
    }
}
