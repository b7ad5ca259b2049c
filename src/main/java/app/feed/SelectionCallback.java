package app.feed;

import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker;

public final class SelectionCallback implements ExposureTracker.SelectionListener {
    public final SearchFragment f;

    public SelectionCallback(SearchFragment f) {
        this.f = f;
    }

    @Override
    public void onVisibilityChanged(int pos, boolean visible) {
        // Only positions that become visible are recorded; pos indexes the fragment's items list.
        if (visible) {
            ActivityStateHelper.exposures.add(f.items.get(pos).id);
        }
    }
}
