/*
 * Stops the owning fragment's refresh spinner; FollowLoader posts it to the UI thread after its
 * reply and a short pause.
 */
package app.feed;

public final class FollowRefreshDone implements Runnable {

    public final FollowLoader loader;

    public FollowRefreshDone(FollowLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.fragment.refreshLayout.setRefreshing(false);
    }
}
