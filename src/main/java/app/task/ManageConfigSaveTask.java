/*
 * Saves the miscellaneous settings screen to the server. run reads one guest limit, five ranking
 * switches and three sample and score pairs from the activity, and puts them under 数据 in a
 * 管理杂项:修改杂项配置 request. It sends the request with requestWithRetry on the calling thread and
 * handles the reply through runOnUiThread. Success shows 修改成功 and finishes the activity; other
 * outcomes keep it open and show a message.
 */
package app.task;

import com.mimetia.activity.ManageConfigActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 杂项配置保存任务
public final class ManageConfigSaveTask implements Runnable {

    public final ManageConfigActivity activity;

    public ManageConfigSaveTask(ManageConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject fullObject = ApiClient.buildBaseRequest(activity, "管理杂项:修改杂项配置");
        JSONObject data = new JSONObject();
        try {
            // parseInt and parseDouble throw NumberFormatException on empty or non-numeric text;
            // then nothing is sent and the screen stays open, as with an empty box.
            data.put("游客限制浏览次数", Integer.parseInt(activity.guestLimitInput.getText().toString()));
            // Each ranking switch is sent as a JSON boolean taken from its checked state.
            data.put("开启24小时榜", activity.rankDayOption.isChecked());
            data.put("开启周榜", activity.rankWeekOption.isChecked());
            data.put("开启月榜", activity.rankMonthOption.isChecked());
            data.put("开启年榜", activity.rankYearOption.isChecked());
            data.put("开启总榜", activity.rankAllOption.isChecked());
            data.put("推荐浏览采样数", Integer.parseInt(activity.viewSamplesInput.getText().toString()));
            // Score boxes accept decimals such as 0.5 through parseDouble, while sample boxes must
            // hold whole numbers. So 0.5 typed into a sample box aborts the save.
            data.put("推荐浏览分数", Double.parseDouble(activity.viewScoreInput.getText().toString()));
            data.put("推荐下载采样数", Integer.parseInt(activity.downloadSamplesInput.getText().toString()));
            data.put("推荐下载分数", Double.parseDouble(activity.downloadScoreInput.getText().toString()));
            data.put("推荐收藏采样数", Integer.parseInt(activity.favoriteSamplesInput.getText().toString()));
            data.put("推荐收藏分数", Double.parseDouble(activity.favoriteScoreInput.getText().toString()));
            fullObject.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // Returning here skips the network call and shows no message on screen.
            return;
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
                            ToastUtil.showToast("修改成功");
                            activity.finish();
                        } else {
                            // A non-200 status shows the server's 备注 text and leaves the screen
                            // open so the values can be corrected.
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
