/*
 * Moves a floating action button sideways while it is hidden, then shows it again.
 */
package app.ui.bottombar;

import androidx.annotation.NonNull;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * targetMode is fixed at construction; each call to onHidden recomputes the fab's horizontal
 * translation from it.
 */
public final class FabTranslateListener extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar bottomAppBar;
    public final int targetMode;

    public FabTranslateListener(BottomAppBar bottomAppBar, int targetMode) {
        this.bottomAppBar = bottomAppBar;
        this.targetMode = targetMode;
    }

    @Override
    public void onHidden(@NonNull FloatingActionButton fab) {
        // The translation is set only after the hide finishes. The jump to the position for
        // targetMode happens while the button is out of sight, and the show animation starts from
        // there.
        fab.setTranslationX(bottomAppBar.getFabTranslationX(targetMode));
        fab.show(
                new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onShown(FloatingActionButton fab) {
                        int staticValue = BottomAppBar.j;
                        bottomAppBar.getClass();
                    }
                },
                true
        );
    }
}
