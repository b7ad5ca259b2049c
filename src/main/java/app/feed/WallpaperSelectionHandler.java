package app.feed;

import app.model.WallpaperItem;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

/**
 * Records wallpapers reported as selected into the shared ActivityStateHelper.exposures.
 */
public final class WallpaperSelectionHandler implements ExposureTracker.SelectionListener {

    public final WallpaperFragment owner;

    public WallpaperSelectionHandler(WallpaperFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onVisibilityChanged(int index, boolean selected) {
        if (selected) {
            ActivityStateHelper.exposures.add(((WallpaperItem) owner.items.get(index)).id);
        }
    }
}
