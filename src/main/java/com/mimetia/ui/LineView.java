package com.mimetia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Guide lines over the preview while the wallpaper is moved: the centre lines and the thirds. */
public class LineView extends View {
    private final Paint paint = new Paint();

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80FFFFFF);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (float f : new float[]{1 / 3f, 1 / 2f, 2 / 3f}) {
            canvas.drawLine(0, h * f, w, h * f, paint);
            canvas.drawLine(w * f, 0, w * f, h, paint);
        }
    }
}
