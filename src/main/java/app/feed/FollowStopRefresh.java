package app.feed;

//在主线程里，停止下拉刷新动画效果
public final class FollowStopRefresh implements Runnable {
    public final FollowTask task;

    public FollowStopRefresh(FollowTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Posted by FollowTask about 800 ms after the result, on the main thread.
        task.fragment.refreshLayout.setRefreshing(false);
    }
}
