package app.view;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.mimetia.R;

/**
 * This class contains {@link StateListAnimator} related functionality.
 */
@RequiresApi(21)
public final class StateListAnimatorHelper {
    /**
     * Single-entry attribute array for reading android:stateListAnimator.
     */
    public static final int[] STATE_LIST_ANIMATOR_ATTRS = {android.R.attr.stateListAnimator};


    /**
     * Sets a state list animator on the view that animates its elevation.
     *
     * @param view the view to animate
     * @param elevation the elevation used in the enabled state
     */
    public static void applyElevationStateList(@NonNull View view, float elevation) {
        Resources resources = view.getResources();

        StateListAnimator disabledAnimator = new StateListAnimator();
        int duration = resources.getInteger(R.integer.app_bar_elevation_anim_duration);
        // States are matched in order and the first match wins, so this more specific set must
        // come before plain enabled. A negated id requires that state to be absent.
        disabledAnimator.addState(
                new int[] {android.R.attr.state_enabled, 2130903947, -2130903948},
                ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(duration));
        // Matches enabled views the first set skipped. The empty set below matches any state, so
        // it must stay last, and its zero duration drops elevation at once.
        disabledAnimator.addState(
                new int[] {android.R.attr.state_enabled},
                ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(duration));
        // Defaults animation while state is disabled.
        disabledAnimator.addState(
                new int[] {}, ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0));

        view.setStateListAnimator(disabledAnimator);
    }
}
