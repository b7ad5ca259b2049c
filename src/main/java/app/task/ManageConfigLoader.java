/*
 * Fetches miscellaneous settings with one blocking request and fills the config activity's inputs
 * and switches on the UI thread. Every value is read with a get method, so one missing or mistyped
 * key throws JSONException. That stops the filling partway and shows "服务器错误".
 */
package app.task;

import com.mimetia.activity.ManageConfigActivity;
import com.gardelia.tools.ApiClient;

import app.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取杂项配置列表
 */
public final class ManageConfigLoader implements Runnable {
	
	public final ManageConfigActivity activity;
	
	public ManageConfigLoader(ManageConfigActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		ManageConfigActivity act = this.activity;
		
		//请求参数 Json=>String
		JSONObject req = ApiClient.buildBaseRequest(act, "管理杂项:获取杂项配置");
		String sReq = req.toString();
		
		//请求结果
		String result = ApiClient.requestWithRetry(sReq);
		
		act.runOnUiThread(new Runnable(){
			@Override
			public final void run() {
				if (!result.equals("httpErr")) {
					try {
						JSONObject jo = new JSONObject(result);
						int status = jo.getInt("状态码");
						
						if (status == 200) {
							JSONObject jr = jo.getJSONObject("数据");
							// The guest limit is read as a string. The numeric fields below are
							// read as numbers and turned into text.
							act.guestLimitInput.setText(jr.getString("游客限制浏览次数"));
							// Each ranking period (24 hours, week, month, year, all time) maps to
							// one checkbox.
							act.rankDayOption.setChecked(jr.getBoolean("开启24小时榜"));
							act.rankWeekOption.setChecked(jr.getBoolean("开启周榜"));
							act.rankMonthOption.setChecked(jr.getBoolean("开启月榜"));
							act.rankYearOption.setChecked(jr.getBoolean("开启年榜"));
							act.rankAllOption.setChecked(jr.getBoolean("开启总榜"));
							// Appending "" turns a number into text. A double prints with a
							// decimal point, for example 2 becomes "2.0".
							act.viewSamplesInput.setText(jr.getInt("推荐浏览采样数") + "");
							act.viewScoreInput.setText(jr.getDouble("推荐浏览分数") + "");
							act.downloadSamplesInput.setText(jr.getInt("推荐下载采样数") + "");
							act.downloadScoreInput.setText(jr.getDouble("推荐下载分数") + "");
							act.favoriteSamplesInput.setText(jr.getInt("推荐收藏采样数") + "");
							act.favoriteScoreInput.setText(jr.getDouble("推荐收藏分数") + "");
						} else {
							// A non-200 status shows the server's "备注" text and leaves the inputs
							// unchanged.
							ToastUtil.showToast(jo.getString("备注"));
						}
						
					} catch (JSONException e) {
						ToastUtil.showToast("服务器错误");
						e.printStackTrace();
					}
				}else{
                    // The exact reply "httpErr" is taken as a network failure.
                    ToastUtil.showToast("网络错误");
				}
			}
		});
		
	}

}
