/*
 * Records wallpaper ids as they are shown. When the tracker reports an index as visible, the id at
 * that index in the owner's wallpapers list is added to the shared exposure collection.
 */
package app.feed;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

public final class ExposureSelectionListener implements ExposureTracker.SelectionListener {
    public final WallpaperListFragment owner;

    public ExposureSelectionListener(WallpaperListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onVisibilityChanged(int index, boolean visible) {
        if (visible) {
            ActivityStateHelper.exposures.add(owner.wallpapers.get(index).id);
        }
    }
}
