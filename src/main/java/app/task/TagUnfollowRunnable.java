/*
 * Unfollows the tag whose "标签id" came in TagInfoActivity's intent. A 200 reply sets followed to
 * false and gives followButton its "关注" label and unfollowed background on the UI thread.
 * Otherwise a toast reports the server note or the failure, and unfollowRequesting is reset when
 * the reply is handled.
 */
package app.task;

import com.mimetia.R;
import com.gardelia.tools.ApiClient;
import com.mimetia.activity.TagInfoActivity;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class TagUnfollowRunnable implements Runnable {
    public final TagInfoActivity activity;

    public TagUnfollowRunnable(TagInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject request = ApiClient.buildBaseRequest(activity,"标签:取消关注标签");
        JSONObject data=new JSONObject();
        try {
            // Uses the same intent extra as the follow task, read fresh on each run.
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
                            // The flag, label and background change together on the UI thread, and
                            // only after the server confirms.
                            activity.followed=false;
                            activity.followButton.setText("关注");
                            activity.followButton.setBackgroundResource(R.drawable.unfollowed_square_btn_shape);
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
        // This is its own flag, separate from the followRequesting flag of the follow task, and it
        // is cleared on the worker thread after every handled branch.
        activity.unfollowRequesting=false;
    }
}
