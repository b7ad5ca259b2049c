/*
 * Asks the server to deactivate the author whose id came with the edit activity's intent. The call
 * blocks on the calling thread. The UI thread then updates the activity's state, status text and
 * action button, or shows a toast. In every case it dismisses the loading dialog.
 */
package app.task;

import com.mimetia.activity.CreatorEditActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销作者请求
 */
public final class CreatorBanTask implements Runnable {

    public final CreatorEditActivity activity;

    public CreatorBanTask(CreatorEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //请求参数 Json=>String
        JSONObject req = ApiClient.buildBaseRequest(activity, "管理作者:注销作者");

        JSONObject data = new JSONObject();
        try {
            // The author id comes from the launching intent's extra.
            data.put("作者id", activity.getIntent().getStringExtra("作者id"));
            req.put("数据", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sReq = req.toString();

        //请求结果
        final String result = ApiClient.requestWithRetry(sReq);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exact reply "httpErr" is taken as a network failure.
                if (!result.equals("httpErr")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("状态码");

                        if (status == 200) {
                            // State 0 is shown in the status text. The button is re-enabled and
                            // relabelled "恢复", so its next use is the restore action.
                            activity.state = 0;
                            activity.statusText.setText("online：" + activity.state);
                            activity.actionButton.setEnabled(true);
                            activity.actionButton.setText("恢复");
                        } else {
                            ToastUtil.showToast(jsonObject.getString("备注"));
                        }

                    } catch (JSONException e) {
                        ToastUtil.showToast("服务器错误");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast( "网络错误");
                }
                // Dismissed in every branch, so the dialog must have been shown before this task
                // started.
                activity.loadingDialog.dismiss();
            }
        });

    }
}
