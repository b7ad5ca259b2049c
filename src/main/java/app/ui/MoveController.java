package app.ui;

import android.view.MotionEvent;

/**
 * Moves and zooms the preview: one finger drags (offsetX/offsetY in GL units, the screen spans
 * -1..1), two fingers pinch the zoom (scale). MoveLoopTask hands the placement to the listener;
 * with magnetEnabled, edges and the centre that come near the screen's edges or centre snap to them.
 */
public class MoveController {
    public interface TransformListener {
        void onTransform(float x, float y, float zoom);
    }

    /** Snap distance in GL units. */
    public static final float MAGNET = 0.06f;

    public final GLExternalTexture renderer;
    public final int width, height;
    public final TransformListener listener;
    public volatile float offsetX, offsetY, scale;
    public volatile boolean magnetEnabled = true;
    public Thread thread;
    private float lastX, lastY, startDistance, startScale;

    public MoveController(GLExternalTexture renderer, int width, int height, TransformListener listener) {
        this.renderer = renderer;
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
        this.listener = listener;
        offsetX = renderer.translateX;
        offsetY = renderer.translateY;
        scale = renderer.zoom;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = scale;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startDistance > 0) {
                        scale = Math.max(0.2f, Math.min(5f, startScale * distance(event) / startDistance));
                    }
                } else {
                    offsetX += (event.getX() - lastX) * 2 / width;
                    offsetY -= (event.getY() - lastY) * 2 / height;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The placement to show: the raw one, or with magnetEnabled snapped as {x, y}. */
    public float[] snapped() {
        float x = offsetX, y = offsetY;
        if (magnetEnabled) {
            x = snap(x, renderer.scaleX * scale);
            y = snap(y, renderer.scaleY * scale);
        }
        return new float[]{x, y};
    }

    /** Snaps the centre to 0, or an edge (centre ± half) to a screen edge (±1). */
    private static float snap(float centre, float half) {
        float[] targets = {0, -1 + half, 1 - half};
        for (float t : targets) {
            if (Math.abs(centre - t) < MAGNET) return t;
        }
        return centre;
    }
}
