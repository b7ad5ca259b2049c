/*
 * Finishes a menu swap on a BottomAppBar when the animation it listens to ends. It inflates any
 * pending menu, then repositions the given ActionMenuView for mode and fabAttached.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuSwapAnimatorListener extends AnimatorListenerAdapter {
    public final ActionMenuView menu;
    public final BottomAppBar bottomAppBar;
    public final int mode;
    public final boolean fabAttached;
    public boolean cancelled;

    public MenuSwapAnimatorListener(
            BottomAppBar bottomAppBar,
            ActionMenuView menu,
            int mode,
            boolean fabAttached
    ) {
        this.bottomAppBar = bottomAppBar;
        this.menu = menu;
        this.mode = mode;
        this.fabAttached = fabAttached;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so this flag makes a
        // cancelled run skip the swap. It is never reset, so it holds for this instance from then
        // on.
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) return;
        final int toMenuRes = bottomAppBar.pendingMenuResId;
        final boolean shouldAnimateModeChange = toMenuRes != 0;
        // pendingMenuResId is zeroed before inflating so it is applied once, and a nonzero value
        // also tells translateActionMenuView to animate.
        if (toMenuRes != 0) {
            bottomAppBar.pendingMenuResId = 0;
            // inflateMenu adds to the existing menu, so the menu is cleared first to drop the old
            // items.
            bottomAppBar.getMenu().clear();
            bottomAppBar.inflateMenu(toMenuRes);
        }
        bottomAppBar.translateActionMenuView(menu, mode, fabAttached, shouldAnimateModeChange);
    }
}
