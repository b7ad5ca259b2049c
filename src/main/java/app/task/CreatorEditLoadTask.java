/*
 * Fetches one creator's details and fills the edit screen with them. run builds a request with
 * ApiClient.buildBaseRequest under the action 管理作者:获取作者详情 and adds the intent's 作者id under 数据. It
 * sends the request with requestWithRetry on the thread that calls run. The reply is handled
 * inside runOnUiThread, because it writes to the activity's views and to its state field.
 */
package app.task;

import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mimetia.activity.CreatorEditActivity;
import com.gardelia.tools.ApiClient;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONException;
import org.json.JSONObject;

// 作者详情获取任务
public final class CreatorEditLoadTask implements Runnable {

    /**
     * Screen that supplies the creator id through its intent, and whose edit boxes, avatar, status
     * text and action button receive the result.
     */
    public final CreatorEditActivity activity;

    public CreatorEditLoadTask(CreatorEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "管理作者:获取作者详情");
        JSONObject data = new JSONObject();
        try {
            data.put("作者id", activity.getIntent().getStringExtra("作者id"));
            fullObject.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = ApiClient.requestWithRetry(fullObject.toString());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result of requestWithRetry is compared with the literal httpErr to tell a
                // failed request from a server reply; anything else is parsed as JSON.
                if (response.equals("httpErr")) {
                    Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject textObject = new JSONObject(response);
                        // Only 状态码 200 fills the form, and any other code shows the server's 备注
                        // text. A missing key or a malformed body lands in the JSONException
                        // catch, and views set before the throw keep their new values.
                        if (textObject.getInt("状态码") == 200) {
                            JSONObject dataObject = textObject.getJSONObject("数据");
                            CreatorEditActivity ctx = activity;
                            ctx.nameEdit.setText(dataObject.getString("name"));
                            ctx.introEdit.setText(dataObject.getString("sign"));
                            ctx.biliIdEdit.setText(dataObject.getString("bili_id"));
                            ctx.bindUserIdEdit.setText(dataObject.getString("bind_user_id"));
                            ctx.qqEdit.setText(dataObject.getString("qq"));
                            // online is stored as an int on the activity and also shown as
                            // online：<n>, so the text and the button below come from the same
                            // value.
                            ctx.state = dataObject.getInt("online");
                            ctx.statusText.setText("online：" + ctx.state);
                            Glide.with(ctx)
                                    .load("http://cdn.example/face/128/" + dataObject.getString("face"))
                                    .centerCrop().apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                    .into(ctx.avatarView);
                            // The button is enabled first so the 0 and 1 branches only need to
                            // relabel it. Any other value, such as 2, disables it again and leaves
                            // its previous text.
                            ctx.actionButton.setEnabled(true);
                            if (ctx.state == 1) {
                                ctx.actionButton.setText("注销");
                            } else if (ctx.state == 0) {
                                ctx.actionButton.setText("恢复");
                            } else {
                                ctx.actionButton.setEnabled(false);
                            }
                        } else {
                            Toast.makeText(activity, textObject.getString("备注"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "服务器错误", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
