/*
 * Sends an unfollow request for one tag from a worker thread and reflects the answer in the tag
 * record and its row. The constructor captures holder.tag, so the request and the later update use
 * the tapped record even if the holder is rebound in the meantime.
 */
package app.adapter;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.UserRecord;
import app.ui.ToastUtil;

/**
 * Mirror of FollowTagTask: on a 200 answer it clears the tapped tag's isVip and, while the row
 * still shows that tag, shows the unfollowed button state.
 */
public final class UnfollowTagTask implements Runnable {
    public final FollowAdapter.FollowViewHolder holder;
    // The tag tapped; the row may be rebound to another one before the reply.
    public final UserRecord tag;

    public UnfollowTagTask(FollowAdapter.FollowViewHolder holder) {
        this.holder = holder;
        this.tag = holder.tag;
    }

    @Override
    public void run() {
        JSONObject requestJson = ApiClient.buildBaseRequest(
                holder.activity,
                "标签:取消关注标签"
        );
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("标签id", tag.id);

            requestJson.put("数据", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ApiClient.requestWithRetry(requestJson.toString());
        // A result equal to "httpErr" gets the network-error toast and is not parsed.
        if (result.equals("httpErr")) {
            ToastUtil.showToastOnUiThread(
                    holder.activity,
                    "网络异常，请稍后再试"
            );
        } else {
            try {
                JSONObject data = new JSONObject(result);
                int code = data.getInt("状态码");
                if (code == 200) {
                    holder.activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // isVip is cleared on the record itself, so any later bind
                                    // that shows this record paints the follow state, even after
                                    // this holder has moved on.
                                    tag.isVip = false;
                                    if (holder.tag == tag) {
                                        holder.followButton.setText("关注");
                                        holder.followButton.setBackgroundResource(R.drawable.btn_unfollow);
                                    }
                                }
                            }
                    );
                } else {
                    // A non-200 answer shows the server's 备注 text. A reply that does not parse, or
                    // lacks 状态码 or 备注, lands in the empty catch and shows nothing.
                    ToastUtil.showToastOnUiThread(
                            holder.activity,
                            data.getString("备注")
                    );
                }
            } catch (Exception ignored) {
            }
        }
        // Reached on every path above that completes normally, so the next tap can start a new
        // unfollow request.
        holder.unfollowPending = false;
    }
}
