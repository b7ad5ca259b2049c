package app.feed;

import app.model.Wallpaper;

import java.util.Comparator;

public final class ModifiedTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        long modifiedTime1 = ((Wallpaper) o1).downloadTime;
        long modifiedTime2 = ((Wallpaper) o2).downloadTime;
        // The arguments are swapped so the larger time sorts first: 200 comes before 100.
        // Long.compare avoids the overflow of subtracting two longs.
        return (Long.compare(modifiedTime2, modifiedTime1));
    }
}
