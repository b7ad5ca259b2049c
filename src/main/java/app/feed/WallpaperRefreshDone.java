/*
 * Stops the owning fragment's refresh spinner; WallpaperLoader posts it to the UI thread about 800
 * ms after the result.
 */
package app.feed;

public final class WallpaperRefreshDone implements Runnable {

    public final WallpaperLoader loader;

    @Override
    public final void run() {
        loader.fragment.refreshLayout.setRefreshing(false);
    }

    public WallpaperRefreshDone(WallpaperLoader loader) {
        this.loader = loader;
    }
}
