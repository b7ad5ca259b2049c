package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A link in running text, drawn in the app's link colour without an underline. */
public abstract class LinkClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(0xff00ceff);
        paint.setUnderlineText(false);
    }
}
