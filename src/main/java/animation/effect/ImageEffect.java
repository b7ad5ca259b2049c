/*
 * Contract for image effects: instant flip and tilt, optional progress placement, and an animated
 * selection transition.
 */
package animation.effect;

import android.widget.ImageView;

public interface ImageEffect {
    void setFlipped(ImageView iv, boolean clicked);
    void setTilted(ImageView iv, boolean tilted);
    boolean supportsProgress();
    void setProgress(ImageView iv, float progress);
    void animateTo(ImageView iv, boolean selected);
}
