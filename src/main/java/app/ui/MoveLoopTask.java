package app.ui;

/**
 * Runs while move mode is open (until interrupted): about 60 times a second, hands a changed
 * placement of the controller (drag, pinch or reset) to its listener.
 */
public class MoveLoopTask implements Runnable {
    public final MoveController controller;

    public MoveLoopTask(MoveController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        float lastX = Float.NaN, lastY = Float.NaN, lastZoom = Float.NaN;
        while (!Thread.currentThread().isInterrupted()) {
            float[] p = controller.snapped();
            float zoom = controller.scale;
            if (p[0] != lastX || p[1] != lastY || zoom != lastZoom) {
                lastX = p[0];
                lastY = p[1];
                lastZoom = zoom;
                controller.listener.onTransform(p[0], p[1], zoom);
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
