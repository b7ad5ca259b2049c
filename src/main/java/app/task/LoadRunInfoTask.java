/*
 * Fetches the server's run-information text through ApiClient.requestWithLongTimeout and, on the
 * UI thread, puts the "运行信息" string into activity.infoText. A network failure or bad JSON shows a
 * toast. A non-200 status leaves the text unchanged and shows nothing.
 */
package app.task;


import com.mimetia.activity.ManageRunInfoActivity;
import com.gardelia.tools.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ToastUtil;

public final class LoadRunInfoTask implements Runnable {
   public final ManageRunInfoActivity activity;

   public LoadRunInfoTask(ManageRunInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      final String response = ApiClient.requestWithLongTimeout(ApiClient.buildBaseRequest(activity,
            "管理杂项:获取运行信息").toString());
      activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            if (!response.equals("httpErr")) {
               try {
                  JSONObject result = new JSONObject(response);
                  if (result.getInt("状态码") == 200) {
                     JSONObject data = result.getJSONObject("数据");
                     LoadRunInfoTask.this.activity.infoText.setText(data.getString("运行信息"));
                  }
               } catch (JSONException e) {
                  ToastUtil.showToast("服务器错误");
                  e.printStackTrace();
               }
            } else {
               ToastUtil.showToast("网络错误");
            }
         }
      });
   }
}
