/*
 * Records the id of each search result that becomes visible in ActivityStateHelper.exposures; pos
 * indexes the fragment's current items list, so it must match the adapter's positions.
 */
package app.feed;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

public final class SearchExposureListener implements ExposureTracker.SelectionListener {
    public final SearchFragment fragment;

    public SearchExposureListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged(int pos, boolean visible) {
        if (visible) {
            ActivityStateHelper.exposures.add(fragment.items.get(pos).id);
        }
    }
}
