/*
 * Stops the pull-to-refresh spinner on the UI thread; SearchTask posts it about 800 ms after each
 * reply, including for paging loads.
 */
package app.feed;

//在主线程里，停止下拉刷新动画效果
public final class SearchStopRefresh implements Runnable {
    public final SearchTask task;

    public SearchStopRefresh(SearchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.refreshLayout.setRefreshing(false);
    }
}
