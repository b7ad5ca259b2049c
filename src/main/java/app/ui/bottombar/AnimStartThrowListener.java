/*
 * Animator listener holding a BottomAppBar; it overrides only onAnimationStart.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class AnimStartThrowListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public AnimStartThrowListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // getClass() throws NullPointerException on a null bottomAppBar, and its result is
        // discarded.
        bottomAppBar.getClass();
        throw null;
    }
}
