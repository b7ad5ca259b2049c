package app.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.FavoriteRecord;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

/**
 * Unfollow counterpart of FollowAuthorTask. On success it resets the tapped creator's starred and,
 * while the row still shows that creator, the button to the unfollowed look, and it always clears
 * unfollowBusy.
 */
public final class UnfollowAuthorTask implements Runnable {

    public final FollowListAdapter.FollowViewHolder holder;
    // The creator tapped; the row may be rebound to another one before the reply.
    public final FavoriteRecord user;

    public UnfollowAuthorTask(FollowListAdapter.FollowViewHolder holder) {
        this.holder = holder;
        this.user = holder.user;
    }

    @Override
    public void run() {
        JSONObject root = ApiClient.buildBaseRequest(holder.activity, "作者:取消关注作者");
        JSONObject data = new JSONObject();
        try {
            data.put("作者id", user.id);
            root.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resp = ApiClient.requestWithRetry(root.toString());
        // "httpErr" is the client's network-failure result.
        if (resp.equals("httpErr")) {
            String msg = "网络异常，请稍后再试";
            ToastUtil.showToastOnUiThread(holder.activity, msg);
        } else {
            // Only 200 counts as success, and other codes show 备注. A body that can't be parsed
            // ends with no message at all.
            try {
                JSONObject reply = new JSONObject(resp);
                int status = reply.getInt("状态码");
                if (status == 200) {
                    holder.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            user.starred = false;
                            if (holder.user == user) {
                                holder.followButton.setText("关注");
                                holder.followButton.setBackgroundResource(R.drawable.shape_64dp_ripple);
                            }
                        }
                    });
                } else {
                    String msg = reply.getString("备注");
                    ToastUtil.showToastOnUiThread(holder.activity, msg);
                }
            } catch (Exception e) {
            }
        }
        // Cleared whatever the outcome, so the button works again.
        holder.unfollowBusy = false;
    }
}
