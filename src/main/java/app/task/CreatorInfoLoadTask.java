/*
 * Loads a creator's public profile and fills the profile screen: name, sign, title, round avatar,
 * follow button, the visibility of the bili_id link and a one-line count summary. run posts a
 * 作者:获取作者详情 request carrying the intent's 作者id and waits for requestWithRetry on the calling
 * thread. It then does every view and field write inside runOnUiThread. Besides the views, it
 * leaves follow_or_not, uid, fans_count, work_count and heat_count on the activity as plain fields
 * holding the latest server values.
 */
package app.task;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mimetia.R;
import com.mimetia.activity.CreatorInfoActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import java.text.DecimalFormat;


import org.json.JSONException;
import org.json.JSONObject;

// 作者信息获取任务
public final class CreatorInfoLoadTask implements Runnable {

    public final CreatorInfoActivity activity;

    public CreatorInfoLoadTask(CreatorInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "作者:获取作者详情");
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
                // The literal httpErr marks a failed request. Messages here go through ToastUtil
                // instead of Toast with the activity as Context.
                if (response.equals("httpErr")) {
                    ToastUtil.showToast("网络错误");
                } else {
                    try {
                        JSONObject textObject = new JSONObject(response);
                        // Any status other than 200 shows the server's 备注. A missing key or an
                        // unparsable body reaches the JSONException catch, and views updated
                        // before the throw keep their values.
                        if (textObject.getInt("状态码") == 200) {
                            JSONObject dataObject = textObject.getJSONObject("数据");
                            CreatorInfoActivity ctx = activity;
                            ctx.name_text.setText(dataObject.getString("name"));
                            ctx.sign_text.setText(dataObject.getString("sign"));
                            // The title bar repeats the name.
                            ctx.title_text.setText(dataObject.getString("name"));
                            Glide.with(ctx)
                                    .load("http://cdn.example/face/128/" + dataObject.getString("face"))
                                    .dontAnimate().apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                    .into(ctx.avatar);

                            // follow_or_not is stored on the activity alongside the button. The text
                            // and background resource must be switched together in both branches.
                            ctx.follow_or_not = dataObject.getBoolean("following");
                            if (ctx.follow_or_not) {
                                ctx.follow_button.setText("已关注");
                                ctx.follow_button.setBackgroundResource(R.drawable.followed_square_btn_shape);
                            } else {
                                ctx.follow_button.setText("关注");
                                ctx.follow_button.setBackgroundResource(R.drawable.unfollowed_square_btn_shape);
                            }

                            ctx.uid = dataObject.getString("bili_id");
                            // An empty bili_id hides the link with GONE, so it takes no layout
                            // space; any other value shows it.
                            if (ctx.uid.equals("")) {
                                ctx.bilibili_link.setVisibility(View.GONE);
                            } else {
                                ctx.bilibili_link.setVisibility(View.VISIBLE);
                            }

                            // A count below 10000 is printed as it is. From 10000 up it is divided
                            // by 10000 and formatted with one decimal and a w suffix. For example,
                            // 12345 fans gives 1.2345, formatted as 1.2, so the text starts
                            // 1.2w粉丝, while 9999 gives 9999粉丝.
                            DecimalFormat df = new DecimalFormat("0.0");
                            ctx.fans_count = dataObject.getInt("fans_count");
                            String text = "";
                            if (ctx.fans_count >= 10000) {
                                text += df.format(ctx.fans_count * 1.0f / 10000) + "w" + "粉丝 ";
                            } else {
                                text += ctx.fans_count + "粉丝 ";
                            }
                            ctx.work_count = dataObject.getInt("wallpaper_count");
                            if (ctx.work_count >= 10000) {
                                text += df.format(ctx.work_count * 1.0f / 10000) + "w" + "作品 ";
                            } else {
                                text += ctx.work_count + "作品 ";
                            }
                            // The parts are joined with trailing spaces except after heat. So 500
                            // fans, 20 works and 15000 heat read 500粉丝 20作品 1.5w热度.
                            ctx.heat_count = dataObject.getInt("heat_count");
                            if (ctx.heat_count >= 10000) {
                                text += df.format(ctx.heat_count * 1.0f / 10000) + "w" + "热度";
                            } else {
                                text += ctx.heat_count + "热度";
                            }
                            ctx.followers_text.setText(text);
                        } else {
                            ToastUtil.showToast(textObject.getString("备注"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
