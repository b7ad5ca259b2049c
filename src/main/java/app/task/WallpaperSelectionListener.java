/*
 * Records wallpaper exposures. When ExposureTracker reports a grid position as selected, the id of
 * the WallpaperItem at that position in activity.gridItems is added to the static
 * ActivityStateHelper.exposures collection. Deselection adds nothing.
 */
package app.task;

import com.mimetia.activity.GardeLiaInfoActivity;
import com.gardelia.tools.ActivityStateHelper;
import com.gardelia.tools.ExposureTracker.SelectionListener;

import app.model.WallpaperItem;

public final class WallpaperSelectionListener implements SelectionListener {
   public final GardeLiaInfoActivity activity;

   public WallpaperSelectionListener(GardeLiaInfoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onVisibilityChanged(int position, boolean selected) {
      if (selected) {
         ActivityStateHelper.exposures.add(((WallpaperItem) this.activity.gridItems.get(position)).id);
      }

   }
}
