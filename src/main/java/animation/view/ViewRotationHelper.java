package animation.view;

import android.view.View;

/**
 * Rotation holder for views on platforms that cannot rotate a view themselves. Every API level
 * this app runs on rotates views natively, so enabled is false and the effects call the View's own
 * setters; when used, afterUpdate writes the held angles to the view.
 */
public final class ViewRotationHelper {
    public static final boolean enabled = false;
    public final View view;
    public float rotation;
    public float rotationY;

    private ViewRotationHelper(View view) {
        this.view = view;
        this.rotation = view.getRotation();
        this.rotationY = view.getRotationY();
    }

    public static ViewRotationHelper forView(View view) {
        return new ViewRotationHelper(view);
    }

    public void beforeUpdate() {
        view.invalidate();
    }

    public void afterUpdate() {
        view.setRotation(rotation);
        view.setRotationY(rotationY);
    }
}
