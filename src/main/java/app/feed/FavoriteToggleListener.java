package app.feed;

import app.model.WallpaperItem;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

public final class FavoriteToggleListener implements ExposureTracker.SelectionListener {
    public final WorkListFragment fragment;

    public FavoriteToggleListener(WorkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(int pos, boolean selected) {
        if (selected) {
            ActivityStateHelper.exposures.add(((WallpaperItem) fragment.items.get(pos)).id);
        }
    }
}
