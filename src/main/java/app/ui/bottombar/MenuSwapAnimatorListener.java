package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuSwapAnimatorListener extends AnimatorListenerAdapter {
    public final ActionMenuView menu;
    public final BottomAppBar bottomAppBar;
    public final int mode;
    public final boolean visible;
    /**
     * Set by onAnimationCancel. Android still calls onAnimationEnd after a cancel, and this flag
     * turns that call into a no-op.
     */
    public boolean cancelled;

    public MenuSwapAnimatorListener(
            BottomAppBar bottomAppBar,
            ActionMenuView menu,
            int mode,
            boolean visible
    ) {
        this.bottomAppBar = bottomAppBar;
        this.menu = menu;
        this.mode = mode;
        this.visible = visible;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) return;
        final int toMenuRes = bottomAppBar.g;
        final boolean shouldAnimateModeChange = toMenuRes != 0;
        // g holds a pending menu resource. It is zeroed before inflating so it is applied once,
        // and a nonzero value also tells e to animate.
        if (toMenuRes != 0) {
            bottomAppBar.g = 0;
            bottomAppBar.getMenu().clear();
            bottomAppBar.inflateMenu(toMenuRes);
        }
        bottomAppBar.e(menu, mode, visible, shouldAnimateModeChange);
    }
}
