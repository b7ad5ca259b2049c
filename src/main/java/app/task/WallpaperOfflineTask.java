/*
 * Takes a wallpaper off the shelf. run sends a 管理壁纸:下架壁纸 request with the intent's 壁纸id through
 * requestWithRetry on the calling thread. Then, on the UI thread, it shows the new state on the
 * edit screen. WallpaperOnlineTask does the reverse, setting shelfState, the online text and the
 * shelf button to the opposite values.
 */
package app.task;

import com.mimetia.activity.GardeLiaEditActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 下架壁纸任务
public final class WallpaperOfflineTask implements Runnable {

    public final GardeLiaEditActivity activity;

    public WallpaperOfflineTask(GardeLiaEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "管理壁纸:下架壁纸");
        JSONObject data = new JSONObject();
        try {
            data.put("壁纸id", activity.getIntent().getStringExtra("壁纸id"));
            fullObject.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = ApiClient.requestWithRetry(fullObject.toString());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("httpErr")) {
                    ToastUtil.showToast("网络错误");
                } else {
                    try {
                        JSONObject textObject = new JSONObject(response);
                        if (textObject.getInt("状态码") == 200) {
                            // Only a 200 reply changes state: shelfState becomes 0, the text reads
                            // online：0, and the button is re-enabled and relabeled 上架.
                            activity.shelfState = 0;
                            activity.onlineText.setText("online：" + activity.shelfState);
                            activity.shelfButton.setEnabled(true);
                            activity.shelfButton.setText("上架");
                        } else {
                            // Failures leave shelfState and the button untouched, so the screen
                            // keeps showing the previous state.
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
