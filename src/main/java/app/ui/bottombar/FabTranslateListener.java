package app.ui.bottombar;

import androidx.annotation.NonNull;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * offset is fixed at construction; each call to a recomputes the fab's horizontal translation from
 * it.
 */
public final class FabTranslateListener extends FloatingActionButton.a_2 {
    public final BottomAppBar bottomAppBar;
    public final int offset;

    public FabTranslateListener(BottomAppBar bottomAppBar, int offset) {
        this.bottomAppBar = bottomAppBar;
        this.offset = offset;
    }

    @Override
    public void a(@NonNull FloatingActionButton fab) {
        fab.setTranslationX(bottomAppBar.c(offset));
        fab.l(
                new FloatingActionButton.a_2() {
                    @Override
                    public void b() {
                        // getClass() only null-checks bottomAppBar; nothing here writes a field.
                        int staticValue = BottomAppBar.j;
                        bottomAppBar.getClass();
                    }
                },
                true
        );
    }
}
