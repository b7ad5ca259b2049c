/*
 * Spins an image about its Z axis: setProgress maps 0–1 to 0–360°, animateTo animates rotation to
 * 360° or back to 0°, and flip and tilt do nothing.
 */
package animation.effect;

import com.nineoldandroids.view.animation.AnimatorProxy;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;

public final class SpinEffect implements ImageEffect, TypeEvaluator<Number> {
    @Override public void setFlipped(ImageView iv, boolean clicked) {}
    @Override public void setTilted(ImageView iv, boolean tilted) {}

    /**
     * Linear interpolation; for example, start 0, end 360 and t 0.25 give 90.
     */
    @Override public Number evaluate(float t, Number start, Number end) {
        float s = start.floatValue();
        return s + t * (end.floatValue() - s);
    }

    @Override public boolean supportsProgress() { return true; }

    @Override public void setProgress(ImageView iv, float progress) {
        float angle = 360f * progress;
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(iv).setRotation(angle);
        }
        else iv.setRotation(angle);
    }

    @Override public void animateTo(ImageView iv, boolean selected) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "rotation", selected ? 360 : 0);
        anim.setDuration(400L);
        // AnticipateInterpolator first pulls slightly backwards before moving to the target, over
        // 400 ms.
        anim.setInterpolator(new AnticipateInterpolator());
        anim.start();
    }
}
