package app.feed;

//在主线程里，停止下拉刷新动画效果
public final class FollowedTagsStopRefresh implements Runnable {
    public final FollowedTagsTask task;

    public FollowedTagsStopRefresh(FollowedTagsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Posted by FollowedTagsTask about 800 ms after the result, on the main thread.
        task.fragment.refreshLayout.setRefreshing(false);
    }
}
