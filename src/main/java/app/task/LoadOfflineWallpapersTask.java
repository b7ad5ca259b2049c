/*
 * Loads the offline wallpaper list for the management screen and fills activity.items with
 * ResourceTag objects. The request runs on the calling thread. Clearing, parsing and adapter
 * notification are done in one UI-thread block. The worker then sleeps and posts a second block
 * that clears loading and stops the refresh spinner. Failures empty the list and show a toast; a
 * non-200 status empties it silently.
 */
package app.task;


import com.mimetia.activity.ManageOfflineWallpaperActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ResourceTag;
import app.ui.ToastUtil;

/**
 * Fetches the offline wallpaper list and rebuilds activity.items on the UI thread. After 800
 * ms it ends the refresh.
 */
public final class LoadOfflineWallpapersTask implements Runnable {
   public final ManageOfflineWallpaperActivity activity;

   public LoadOfflineWallpapersTask(ManageOfflineWallpaperActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      final String response = ApiClient.requestWithRetry(ApiClient.buildBaseRequest(activity,
            "管理壁纸:获取下架壁纸列表").toString());
      activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            ManageOfflineWallpaperActivity target = LoadOfflineWallpapersTask.this.activity;
            // Cleared before the reply is checked, so a failed load shows an empty list, not stale
            // entries. The adapter is notified at the end on every path.
            target.items.clear();
            if (!response.equals("httpErr")) {
               try {
                  JSONObject result = new JSONObject(response);
                  if (result.getInt("状态码") == 200) {
                     JSONArray array = result.optJSONArray("数据");
                     for (int i = 0; i < array.length(); i++) {
                        ResourceTag item = new ResourceTag();
                        item.id = array.getJSONObject(i).getString("id");
                        item.name = array.getJSONObject(i).getString("name");
                        // Read but not kept.
                        array.getJSONObject(i).getInt("online");
                        // ResourceTag fields are reused: cover goes into icon, heat into weight
                        // and creator_name into color. Code that shows items must read them under
                        // those names.
                        item.icon = array.getJSONObject(i).getString("cover");
                        item.weight = array.getJSONObject(i).getInt("heat");
                        item.color = array.getJSONObject(i).getString("creator_name");
                        // A missing key in any entry throws, which ends the loop. Earlier rows
                        // stay, and a server-error toast is shown.
                        target.items.add(item);
                     }
                  }
               } catch (JSONException e) {
                  ToastUtil.showToast("服务器错误");
                  e.printStackTrace();
               }
            } else {
               ToastUtil.showToast("网络错误");
            }
            target.adapter.notifyDataSetChanged();
         }
      });

      try {
         // Sleeps on the worker thread after the update is posted. If interrupted, it logs the
         // interruption and still resets the spinner.
         Thread.sleep(800L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            ManageOfflineWallpaperActivity target = LoadOfflineWallpapersTask.this.activity;
            target.loading = false;
            target.swipeRefresh.setRefreshing(false);
         }
      });
   }
}
