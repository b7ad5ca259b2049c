/*
 * Touch listener that swallows touches, so the attached view's own touch handling and click
 * listeners never run.
 */
package app.sheet;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumeListener implements View.OnTouchListener {
    // Consumes every touch event
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
