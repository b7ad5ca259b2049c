/*
 * Background job that fetches the ranking through ApiClient, hands the raw response to
 * RankingResultHandler on the UI thread, then after 800 ms posts RefreshStopper to end the
 * spinner. Each post is skipped if the fragment has no activity or that activity is destroyed.
 */
package app.feed;

import android.app.Activity;

import com.gardelia.tools.ApiClient;

import org.json.JSONObject;

public final class RankingLoader implements Runnable {
    public final RankingFragment ranking;

    public RankingLoader(RankingFragment ranking) {
        this.ranking = ranking;
    }

    public void run() {
        JSONObject obj = ApiClient.buildBaseRequest(ranking.getActivity(), "排行榜:获取排行榜");
        // The response string is passed on unchanged, including the failure marker the handler
        // checks.
        String response = ApiClient.requestWithRetry(obj.toString());

        Activity activity = ranking.getActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new RankingResultHandler(this, response));
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        activity = ranking.getActivity();
        if (activity == null) return;

        if (activity.isDestroyed()) return;

        //关闭刷新组件
        activity.runOnUiThread(new RefreshStopper(this));
    }
}
