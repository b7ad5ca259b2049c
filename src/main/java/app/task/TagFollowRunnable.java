/*
 * Follows the tag whose "标签id" came in TagInfoActivity's launching intent. A 200 reply sets
 * followed to true and restyles followButton on the UI thread. Otherwise a toast shows the server
 * note or the failure, and followRequesting is reset once the reply is handled.
 */
package app.task;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;
import com.mimetia.activity.TagInfoActivity;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagFollowRunnable implements Runnable {
    public final TagInfoActivity activity;

    public TagFollowRunnable(TagInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity,"标签:关注标签");
        JSONObject data=new JSONObject();
        try {
            // The tag id is read from the intent each time the task runs, not cached.
            data.put("标签id",activity.getIntent().getStringExtra("标签id"));
            request.put("数据",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(request.toString());
        if (!response.equals("httpErr")) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.getInt("状态码")==200){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // followed changes only on success and on the UI thread, together with
                            // the button text and background, so the flag and the button stay in
                            // step.
                            activity.followed=true;
                            activity.followButton.setText("已关注");
                            activity.followButton.setBackgroundResource(R.drawable.followed_square_btn_shape);
                        }
                    });
                }else{
                    ToastUtil.showToastOnUiThread(activity,jsonObject.getString("备注"));
                }
            } catch (Exception e) {
                ToastUtil.showToastOnUiThread(activity,"服务器错误");

            }
        } else {
            ToastUtil.showToastOnUiThread(activity,"网络异常，请稍后再试");

        }
        // Cleared on this worker thread after every handled branch, possibly before the UI update
        // posted above has run.
        activity.followRequesting=false;
    }
}
