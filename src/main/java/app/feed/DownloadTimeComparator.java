/*
 * Orders wallpapers so that the most recent downloadTime comes first.
 */
package app.feed;

import app.model.Wallpaper;

import java.util.Comparator;

public final class DownloadTimeComparator implements Comparator<Wallpaper> {
    @Override
    public int compare(Wallpaper wallpaper1, Wallpaper wallpaper2) {
        // The arguments are swapped to give descending order, so times 200 and 100 put 200 first;
        // Long.compare avoids the overflow that subtraction could cause.
        return Long.compare(wallpaper2.downloadTime, wallpaper1.downloadTime);
    }
}
