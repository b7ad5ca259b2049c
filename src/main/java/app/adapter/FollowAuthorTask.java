package app.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.FavoriteRecord;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

/**
 * Runs on a background thread. It sends a follow request for the tapped creator (user). On success
 * it marks user followed on the UI thread, and its button while the row still shows user; otherwise
 * it shows a toast. It always clears followBusy.
 */
public final class FollowAuthorTask implements Runnable {

    public final FollowListAdapter.FollowViewHolder holder;
    // The creator tapped; the row may be rebound to another one before the reply.
    public final FavoriteRecord user;

    public FollowAuthorTask(FollowListAdapter.FollowViewHolder holder) {
        this.holder = holder;
        this.user = holder.user;
    }

    @Override
    public void run() {
        JSONObject root = ApiClient.buildBaseRequest(holder.activity, "作者:关注作者");
        JSONObject data = new JSONObject();
        // If building the JSON fails, the request is still sent without 数据.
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
            try {
                JSONObject reply = new JSONObject(resp);
                int status = reply.getInt("状态码");

                // Only 200 counts as success. Any other code shows the server's 备注 text.
                if (status == 200) {
                    holder.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            user.starred = true;
                            if (holder.user == user) {
                                holder.followButton.setText("已关注");
                                holder.followButton.setBackgroundResource(R.drawable.shape_64dp_primary);
                            }
                        }
                    });
                } else {
                    String msg = reply.getString("备注");
                    ToastUtil.showToastOnUiThread(holder.activity, msg);
                }
            } catch (Exception e) {
                // Reached on a body that isn't JSON or lacks 状态码 or 备注.
                String msg = "服务器错误";
                ToastUtil.showToastOnUiThread(holder.activity, msg);
            }
        }
        // Cleared whatever the outcome, so the button can be tapped again.
        holder.followBusy = false;
    }
}
