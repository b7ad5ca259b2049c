/*
 * Animator listener that sets the held BottomAppBar's field c to null once the animation it
 * listens to ends.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class AnimEndResetListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public AnimEndResetListener(BottomAppBar bottomAppBar) {
        this.bottomAppBar = bottomAppBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The returned class is discarded; the call only throws NullPointerException when
        // bottomAppBar is null.
        bottomAppBar.getClass();
        bottomAppBar.c = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        bottomAppBar.getClass();
    }
}
