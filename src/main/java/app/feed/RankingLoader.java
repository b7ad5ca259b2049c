package app.feed;

import com.gardelia.tools.ApiClient;

import org.json.JSONObject;

/**
 * Fetches the ranking on a background thread and hands the response to the UI thread.
 */
public final class RankingLoader implements Runnable {
    public final RankingFragment ranking;

    public RankingLoader(RankingFragment ranking) {
        this.ranking = ranking;
    }

    public void run() {
        JSONObject obj = ApiClient.buildBaseRequest(ranking.getActivity(), "排行榜:获取排行榜");
        String response = ApiClient.requestWithRetry(obj.toString());

        // Posts the result only while the activity still exists.
        if (ranking.getActivity() != null && !ranking.getActivity().isDestroyed()) {
            ranking.getActivity().runOnUiThread(new RankingResultHandler(this, response));
        }

        // Keeps the refresh indicator up for 800 ms after the result is posted, then stops it.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (ranking.getActivity() == null) return;

        if (ranking.getActivity().isDestroyed()) return;

        //关闭刷新组件
        ranking.getActivity().runOnUiThread(new RefreshStopper(this));
    }
}
