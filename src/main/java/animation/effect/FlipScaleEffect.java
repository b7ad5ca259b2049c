/*
 * Applies one of two image effects picked by mode: mode 0 turns the view about its Y axis between
 * 0° and 180°, and any other mode scales it between 1.0 and 1.2. The instant setters jump straight
 * to a state, setProgress places the view linearly in between, and animateTo runs a timed animator
 * to the selected end.
 */
package animation.effect;

import com.nineoldandroids.view.animation.AnimatorProxy;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public final class FlipScaleEffect implements ImageEffect {
    /**
     * Only 0 selects Y rotation; every other value, negatives included, selects uniform scaling.
     */
    public final int mode;

    public FlipScaleEffect(int mode) {
        this.mode = mode;
    }

    @Override public void setFlipped(ImageView iv, boolean clicked) {
        switch (mode) {
            case 0: {
                float angle = clicked ? 180f : 0f;
                // Where a proxy is needed, rotation goes through AnimatorProxy, which writes it only
                // when it changes, so unchanged angles cause no update.
                if (AnimatorProxy.NEEDS_PROXY) {
                    AnimatorProxy.wrap(iv).setRotationY(angle);
                }
                else iv.setRotationY(angle);
                break;
            }
            default: {
                iv.setScaleX(clicked ? 1.2f : 1.0f);
                iv.setScaleY(clicked ? 1.2f : 1.0f);
                break;
            }
        }
    }

    @Override public void setTilted(ImageView iv, boolean tilted) {
        switch (mode) {
            case 0: {
                // Tilt angles sit 36° either side of 90°, so the view stays near edge-on rather
                // than reaching either face.
                float angle = tilted ? 54f : 126f;
                if (AnimatorProxy.NEEDS_PROXY) {
                    AnimatorProxy.wrap(iv).setRotationY(angle);
                }
                else iv.setRotationY(angle);
                break;
            }
            default: {
                // Scaling ignores tilted and always lands on 1.1, halfway between the rest and
                // selected scales.
                iv.setScaleX(1.1f);
                iv.setScaleY(1.1f);
                break;
            }
        }
    }

    @Override public boolean supportsProgress() { return true; }

    @Override public void setProgress(ImageView iv, float progress) {
        switch (mode) {
            case 0: {
                // Progress is not clamped: 0.5 gives 90°, and 1.5 gives 270°.
                float angle = 180f * progress;
                if (AnimatorProxy.NEEDS_PROXY) {
                    AnimatorProxy.wrap(iv).setRotationY(angle);
                }
                else iv.setRotationY(angle);
                break;
            }
            default: {
                // Example: progress 0.5 gives 1.0 + 0.1 = 1.1 on both axes.
                float scale = 1.0f + 0.2f * progress;
                iv.setScaleX(scale);
                iv.setScaleY(scale);
                break;
            }
        }
    }

    @Override public void animateTo(ImageView iv, boolean selected) {
        switch (mode) {
            case 0: {
                // With a single value the animator starts from the current rotationY, so reversing
                // mid-flight continues from the present angle.
                ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "rotationY", selected ? 180f : 0f);
                anim.setDuration(400L);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
                break;
            }
            default: {
                AnimatorSet set = new AnimatorSet();
                float scale = selected ? 1.2f : 1.0f;
                set.playTogether(
                        ObjectAnimator.ofFloat(iv, "scaleX", scale),
                        ObjectAnimator.ofFloat(iv, "scaleY", scale)
                );
                set.setDuration(300L);
                set.start();
                break;
            }
        }
    }
}
