/*
 * An EdgeTreatment that also carries translation and scale values for both axes and declares
 * Cloneable.
 */
package app.ui.bottombar;

import com.google.android.material.shape.EdgeTreatment;

public final class BottomAppBarState extends EdgeTreatment implements Cloneable {
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
}
