package app.adapter;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.UserRecord;
import app.ui.ToastUtil;

/**
 * Started on its own thread by FollowTagClickListener. Every UI change goes through runOnUiThread or
 * showToastOnUiThread.
 */
public final class FollowTagTask implements Runnable {
    public final FollowAdapter.FollowViewHolder holder;
    // The tag tapped; the row may be rebound to another one before the reply.
    public final UserRecord tag;

    public FollowTagTask(FollowAdapter.FollowViewHolder holder) {
        this.holder = holder;
        this.tag = holder.tag;
    }

    @Override
    public void run() {
        JSONObject requestJson = ApiClient.buildBaseRequest(
                holder.activity,
                "标签:关注标签"
        );
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("标签id", tag.id);

            requestJson.put("数据", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = ApiClient.requestWithRetry(requestJson.toString());
        if (result.equals("httpErr")) {
            ToastUtil.showToastOnUiThread(
                    holder.activity,
                    "网络异常，请稍后再试"
            );
        } else {
            try {
                JSONObject data = new JSONObject(result);
                int code = data.getInt("状态码");
                // isVip is the followed flag that FollowAdapter and FollowTagClickListener read. It
                // is set only after a 200 answer, and only on the UI thread.
                if (code == 200) {
                    holder.activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    tag.isVip = true;
                                    if (holder.tag == tag) {
                                        holder.followButton.setText("已关注");
                                        holder.followButton.setBackgroundResource(R.drawable.btn_followed);
                                    }
                                }
                            }
                    );
                } else {
                    // Any other code shows the server's 备注 text. A missing field or bad JSON lands
                    // in the catch below.
                    ToastUtil.showToastOnUiThread(
                            holder.activity,
                            data.getString("备注")
                    );
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(
                        holder.activity,
                        "服务器错误"
                );
            }
        }
        // Cleared on every path that returns normally, so the button accepts another tap. The UI
        // update above may still be queued.
        holder.followPending = false;
    }
}
