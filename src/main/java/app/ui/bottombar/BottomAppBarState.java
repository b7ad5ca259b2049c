package app.ui.bottombar;

import app.ui.shape.ShapeTreatment;

/**
 * Holds translation and scale values only and adds no methods of its own.
 */
public final class BottomAppBarState extends ShapeTreatment implements Cloneable {
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
}
