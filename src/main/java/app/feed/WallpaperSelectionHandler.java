/*
 * Receives visibility callbacks from an ExposureTracker for one WallpaperFragment and maps each
 * visible position to that fragment's item id.
 */
package app.feed;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

/**
 * Records wallpapers reported as visible into the shared ActivityStateHelper.exposures.
 */
public final class WallpaperSelectionHandler implements ExposureTracker.SelectionListener {

    public final WallpaperFragment owner;

    public WallpaperSelectionHandler(WallpaperFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onVisibilityChanged(int index, boolean visible) {
        // index must be a valid position in owner.items; callbacks for hidden items are ignored.
        if (visible) {
            ActivityStateHelper.exposures.add(owner.items.get(index).id);
        }
    }
}
