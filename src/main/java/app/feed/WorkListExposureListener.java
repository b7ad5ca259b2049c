/*
 * Adds the item id to the shared ActivityStateHelper.exposures collection each time the exposure
 * tracker reports a WorkListFragment position as visible.
 */
package app.feed;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

public final class WorkListExposureListener implements ExposureTracker.SelectionListener {
    public final WorkListFragment fragment;

    public WorkListExposureListener(WorkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(int pos, boolean visible) {
        // Hidden positions are ignored, and pos is used directly as an index into fragment.items.
        if (visible) {
            ActivityStateHelper.exposures.add(fragment.items.get(pos).id);
        }
    }
}
