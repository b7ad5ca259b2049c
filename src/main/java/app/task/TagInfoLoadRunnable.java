/*
 * Loads a tag's details from "标签:获取标签详情" for the id passed to TagInfoActivity. The request runs on
 * the calling thread, then the whole reply is handled on the UI thread: a 200 status fills the
 * title, description, collapsed "#name" title and follow button, and other outcomes show a toast.
 * No busy flag is reset here.
 */
package app.task;

import com.mimetia.R;
import com.mimetia.activity.TagInfoActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class TagInfoLoadRunnable implements Runnable {

    public TagInfoLoadRunnable(TagInfoActivity activity) {
        this.activity = activity;
    }

    public final TagInfoActivity activity;

    @Override
    public final void run() {
        final JSONObject request = ApiClient.buildBaseRequest(activity, "标签:获取标签详情");
        JSONObject data = new JSONObject();

        try {
            // A missing extra yields null, and put with a null value leaves the key out of the
            // data.
            data.put("标签id", activity.getIntent().getStringExtra("标签id"));
            request.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Declared final because the UI-thread runnable below reads it.
        final String response = ApiClient.requestWithRetry(request.toString());
        // All result handling, errors included, is posted to the UI thread, so the plain showToast
        // calls below run there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!response.equals("httpErr")) {
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.getInt("状态码") == 200) {
                            JSONObject tagData = result.getJSONObject("数据");
                            TagInfoLoadRunnable.this.activity.titleText.setText(tagData.getString("name"));
                            TagInfoLoadRunnable.this.activity.subtitleText.setText(tagData.getString("describes"));
                            TagInfoLoadRunnable.this.activity.collapsedTitle.setText("#" + tagData.getString("name"));
                            // The followed flag is kept on the activity and picks the button's
                            // text and background just below.
                            TagInfoLoadRunnable.this.activity.followed = tagData.getBoolean("following");
                            if (TagInfoLoadRunnable.this.activity.followed) {
                                TagInfoLoadRunnable.this.activity.followButton.setText("已关注");
                                TagInfoLoadRunnable.this.activity.followButton.setBackgroundResource(R.drawable.followed_square_btn_shape);
                            } else {
                                TagInfoLoadRunnable.this.activity.followButton.setText("关注");
                                TagInfoLoadRunnable.this.activity.followButton.setBackgroundResource(R.drawable.unfollowed_square_btn_shape);
                            }
                        } else {
                            ToastUtil.showToast(result.getString("备注"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast("网络错误");
                }

            }
        });
    }
}
