package app.sheet;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import app.shape.SheetShapeDrawable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Pushes each animated fraction into the sheet drawable's shape interpolation, redrawing only on
 * change.
 */
public final class BottomSheetAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public BottomSheetAnimatorUpdater(BottomSheetBehavior bottomSheetBehavior) {
        this.behavior = bottomSheetBehavior;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
        // The animator must produce Float values; any other type throws ClassCastException here.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        BottomSheetBehavior behavior = this.behavior;
        SheetShapeDrawable sheetShapeDrawable = behavior.materialShapeDrawable;
        if (sheetShapeDrawable != null) {
            SheetShapeDrawable.ShapeState shapeState = sheetShapeDrawable.state;
            // Equal values skip the path rebuild and the invalidate.
            if (shapeState.interpolation != floatValue) {
                shapeState.interpolation = floatValue;
                sheetShapeDrawable.pathDirty = true;
                sheetShapeDrawable.invalidateSelf();
            }
        }
    }
}
