package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

/**
 * Holds the path and paints for drawing a shadow. The gradient stop arrays are static, so every
 * instance shares them.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ShadowPainter {
    public final Path shadowPath;
    public final Paint transparentPaint;
    @NonNull
    public final Paint shadowPaint;
    @NonNull
    public final Paint edgeShadowPaint;
    @NonNull
    public final Paint cornerShadowPaint;

    // Color and stop-position buffers for three- and four-stop shadow gradients.
    public static final int[] threeStopColors = new int[3];
    /**
     * Stops at the start, middle and end of the gradient.
     */
    public static final float[] threeStopPositions = new float[] { 0f, .5f, 1f };
    public static final int[] fourStopColors = new int[4];
    /**
     * The first two stops share position 0, so the first color gives way at once instead of
     * blending.
     */
    public static final float[] fourStopPositions = new float[] { 0f, 0f, .5f, 1f };

    public int outerShadowColor, innerShadowColor, middleShadowColor;

    public ShadowPainter() {
        shadowPath = new Path();
        transparentPaint = new Paint();
        shadowPaint = new Paint();
        // Must come after shadowPaint is created, because setBaseColor sets its color.
        setBaseColor(Color.BLACK);
        transparentPaint.setColor(Color.TRANSPARENT);

        edgeShadowPaint = new Paint(Paint.DITHER_FLAG);
        edgeShadowPaint.setStyle(Paint.Style.FILL);
        // Copies the dither flag and fill style just set on the edge paint.
        cornerShadowPaint = new Paint(edgeShadowPaint);
    }

    /**
     * Sets the base color of the shadow. The other shadow colors are variants that slightly vary in
     * alpha value to create a gradient effect.
     */
    public final void setBaseColor(int baseColor) {
        // Alpha falls from 68 at the outside to 20 in the middle to 0 inside, out of 255, so the
        // shadow fades out.
        outerShadowColor = ColorUtils.setAlphaComponent(baseColor, 68);
        middleShadowColor = ColorUtils.setAlphaComponent(baseColor, 20);
        innerShadowColor = ColorUtils.setAlphaComponent(baseColor, 0);

        shadowPaint.setColor(outerShadowColor);

    }
}
