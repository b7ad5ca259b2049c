/*
 * Animator listener that sets the held BottomAppBar's field b to null when an animation ends.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class AnimEndClearListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public AnimEndClearListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The result is unused; the call throws NullPointerException if bottomAppBar is null.
        bottomAppBar.getClass();
        bottomAppBar.b = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bottomAppBar.getClass();
    }
}
