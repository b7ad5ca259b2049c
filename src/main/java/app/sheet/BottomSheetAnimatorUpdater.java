/*
 * Links a ValueAnimator to a BottomSheetBehavior, reading the behavior's drawable on every frame
 * rather than caching it.
 */
package app.sheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Pushes each animated fraction into the sheet drawable's shape interpolation, which redraws only
 * on change.
 */
public final class BottomSheetAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public BottomSheetAnimatorUpdater(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The cast needs an animator that produces Float values, such as one from
        // ValueAnimator.ofFloat; other value types throw ClassCastException.
        float interpolation = (Float) animation.getAnimatedValue();
        MaterialShapeDrawable materialShapeDrawable = behavior.materialShapeDrawable;
        // Frames that arrive while the behavior has no drawable are dropped.
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setInterpolation(interpolation);
        }
    }
}
