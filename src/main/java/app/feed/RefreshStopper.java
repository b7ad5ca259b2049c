/*
 * Stops the ranking fragment's pull-to-refresh spinner; RankingLoader posts it on the UI thread.
 */
package app.feed;

public final class RefreshStopper implements Runnable {
    public final RankingLoader loader;

    public RefreshStopper(RankingLoader loader) {
        this.loader = loader;
    }

    public void run() {
        loader.ranking.refreshLayout.setRefreshing(false);
    }
}
