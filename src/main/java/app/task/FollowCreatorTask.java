/*
 * Sends a follow request for the creator whose id comes from the activity's "作者id" intent extra
 * and updates the creator screen when the server accepts it. run() calls ApiClient synchronously
 * and touches views only inside runOnUiThread, so it is meant to run off the UI thread. On status
 * 200 it marks the activity as following, restyles the button, adds one to fans_count and rebuilds
 * the stats line. Any other status shows the server's 备注 text. A reply that fails to parse shows a
 * server error, and the "httpErr" reply shows a network message.
 */
package app.task;

import com.mimetia.R;
import com.mimetia.activity.CreatorInfoActivity;
import com.gardelia.tools.ApiClient;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class FollowCreatorTask implements Runnable {
   public final CreatorInfoActivity activity;

   public FollowCreatorTask(CreatorInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      JSONObject request = ApiClient.buildBaseRequest(activity, "作者:关注作者");
      JSONObject data = new JSONObject();

      try {
         data.put("作者id", activity.getIntent().getStringExtra("作者id"));
         request.put("数据", data);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      String response = ApiClient.requestWithRetry(request.toString());
      // "httpErr" is the reply ApiClient gives for a network failure, so it is checked before any
      // JSON parsing.
      if (!response.equals("httpErr")) {
         try {
            JSONObject result = new JSONObject(response);
            if (result.getInt("状态码") == 200) {
               activity.runOnUiThread(new Runnable() {
                  @Override
                  public final void run() {
                     CreatorInfoActivity target = FollowCreatorTask.this.activity;
                     target.follow_or_not = true;
                     target.follow_button.setText("已关注");
                     target.follow_button.setBackgroundResource(R.drawable.followed_square_btn_shape);
                     // The count is raised before the text is built, so the new follower shows at
                     // once: 9999 becomes 10000 and is shown as "1.0w粉丝 ".
                     target.fans_count++;
                     // Counts of 10000 and more are shown in units of "w" (ten thousand).
                     NumberFormat format = new DecimalFormat("0.0");
                     String fans;
                     if (target.fans_count >= 10000) {
                        // Worked example: 12345 / 10000 = 1.2345, which the "0.0" pattern turns
                        // into "1.2", giving "1.2w粉丝 ".
                        fans = format.format(target.fans_count * 1.0F / 10000.0F) + "w粉丝 ";
                     } else {
                        fans = target.fans_count + "粉丝 ";
                     }
                     String works;
                     if (target.work_count >= 10000) {
                        works = new StringBuilder(fans)
                              .append(format.format(target.work_count * 1.0F / 10000.0F)).append("w作品 ")
                              .toString();
                     } else {
                        works = fans + target.work_count + "作品 ";
                     }
                     // Heat is the last part, so it has no trailing space. A full line looks like
                     // "120粉丝 35作品 1.5w热度".
                     String stats = target.heat_count >= 10000
                           ? new StringBuilder(works)
                                 .append(format.format(target.heat_count * 1.0F / 10000.0F)).append("w热度").toString()
                           : works + target.heat_count + "热度";
                     target.followers_text.setText(stats);
                  }
               });
            } else {
               // A non-200 status shows the server's 备注 text. If that key is missing, getString
               // throws and the catch below shows a server error instead.
               ToastUtil.showToastOnUiThread(activity, result.getString("备注"));
            }
         } catch (Exception e) {
            // This catches Exception, not only JSONException, so any failure while reading the
            // reply ends in this toast rather than crashing the worker thread.
            ToastUtil.showToastOnUiThread(activity, "服务器错误");
         }
      } else {
         ToastUtil.showToastOnUiThread(activity, "网络异常，请稍后再试");
      }

      // Reached on every outcome, so add_follow_loading is cleared after success, failure or an
      // exception. It is written from the worker thread.
      activity.add_follow_loading = false;
   }
}
