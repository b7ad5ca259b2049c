/*
 * Sends the edited name, info, level and creator_id for the wallpaper given by the "壁纸id" extra.
 * These are the keys LoadWallpaperDetailTask fills the form from. On status 200 it sets result
 * code 792 and finishes, and that code is what the launching activity receives. Otherwise it shows
 * the raw response as a long toast and leaves the editor open.
 */
package app.task;

import android.widget.Toast;

import com.mimetia.activity.GardeLiaEditActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveWallpaperEditTask implements Runnable {
   public final GardeLiaEditActivity activity;

   public SaveWallpaperEditTask(GardeLiaEditActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      JSONObject request = ApiClient.buildBaseRequest(activity, "管理壁纸:编辑壁纸");
      JSONObject data = new JSONObject();

      try {
         data.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
         data.put("name", activity.nameEdit.getText().toString());
         data.put("info", activity.infoEdit.getText().toString());
         // Parsed on the worker thread. "3" is sent as the int 3, while an empty field or "3.5"
         // throws NumberFormatException and ends run() with no request and no message.
         data.put("level", Integer.parseInt(activity.levelEdit.getText().toString()));
         data.put("creator_id", activity.creatorIdEdit.getText().toString());
         request.put("数据", data);
      } catch (JSONException e) {
         e.printStackTrace();
      } catch (NumberFormatException e) {
         // A level that is not a whole number is refused like an empty field: nothing is sent.
         return;
      }

      final String response = ApiClient.requestWithRetry(request.toString());
      activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            if (!response.equals("httpErr")) {
               try {
                  if (new JSONObject(response).getInt("状态码") == 200) {
                     activity.setResult(792);
                     activity.finish();
                     return;
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
            // Reached for the "httpErr" reply, a non-200 status or unparsable JSON. The raw text
            // is shown so the server's message is visible.
            Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
         }
      });
   }
}
