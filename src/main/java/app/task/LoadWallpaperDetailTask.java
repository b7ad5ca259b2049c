/*
 * Fetches one wallpaper's details, using the "壁纸id" intent extra, and fills the edit screen: text
 * fields, counters, cover image, shelf state and two buttons. The request runs on the calling
 * thread, and all view work is posted to the UI thread. On status 200 the posted block returns
 * early. The "httpErr" reply, a non-200 status and a JSON error all fall through to a long toast
 * of the raw response string.
 */
package app.task;

import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mimetia.activity.GardeLiaEditActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoadWallpaperDetailTask implements Runnable {
   public final GardeLiaEditActivity activity;

   public LoadWallpaperDetailTask(GardeLiaEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      JSONObject request = ApiClient.buildBaseRequest(activity, "管理壁纸:获取壁纸详情");
      JSONObject data = new JSONObject();

      try {
         data.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
         request.put("数据", data);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      final String response = ApiClient.requestWithRetry(request.toString());
      activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            GardeLiaEditActivity target = LoadWallpaperDetailTask.this.activity;
            if (!response.equals("httpErr")) {
               try {
                  JSONObject result = new JSONObject(response);
                  if (result.getInt("状态码") == 200) {
                     JSONObject detail = result.getJSONObject("数据");
                     target.nameEdit.setText(detail.getString("name"));
                     // infoEdit holds "info" and creatorIdEdit holds "creator_id".
                     // SaveWallpaperEditTask writes them back under the same keys, so both
                     // mappings must change together.
                     target.infoEdit.setText(detail.getString("info"));
                     target.creatorIdEdit.setText(detail.getString("creator_id"));
                     // level is shown as plain text. SaveWallpaperEditTask reads it back with
                     // Integer.parseInt, so it must stay a whole number.
                     target.levelEdit.setText("" + detail.getInt("level"));
                     target.exposureCountText.setText("曝光数：" + detail.getLong("exp"));
                     target.viewCountText.setText("浏览数：" + detail.getLong("see"));
                     target.downloadCountText.setText("下载数：" + detail.getLong("download"));
                     target.favoriteCountText.setText("收藏数：" + detail.getLong("favorites"));
                     // shelfState is kept on the activity as well as shown. A value of 1 labels
                     // the button 下架, 0 labels it 上架, and any other value, for example 2, disables
                     // it.
                     target.shelfState = detail.getInt("online");
                     target.onlineText.setText("online：" + target.shelfState);
                     // The cover URL is a fixed prefix plus the "cover" file name. Glide loads it
                     // with centerCrop into coverImage.
                     Glide.with(target)
                           .load("http://image.gardelia.example/cover/540/" + detail.getString("cover")).centerCrop()
                           .into(target.coverImage);
                     // The button is enabled first, so after an earlier disabled state it ends
                     // disabled only when the state is neither 0 nor 1.
                     target.shelfButton.setEnabled(true);
                     int onlineState = target.shelfState;
                     if (onlineState == 1) {
                        target.shelfButton.setText("下架");
                     } else if (onlineState == 0) {
                        target.shelfButton.setText("上架");
                     } else {
                        target.shelfButton.setEnabled(false);
                     }
                     // The downscale button shows only when max_res_level is above 1. For example,
                     // 2 shows it, while 1 or 0 hides it.
                     if (detail.getInt("max_res_level") > 1) {
                        target.downscaleButton.setVisibility(View.VISIBLE);
                     } else {
                        target.downscaleButton.setVisibility(View.GONE);
                     }
                     // Returning here is what skips the toast below on success.
                     return;
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
            // If a JSONException occurs after some fields are set, the form stays partly filled
            // and this toast shows the whole reply.
            Toast.makeText(target, response, Toast.LENGTH_LONG).show();
         }
      });
   }
}
