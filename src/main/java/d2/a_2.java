package d2;

import android.view.View;

/**
 * Property proxy for views on platforms without View.setTranslationY. q tells whether a proxy is
 * needed; it never is on the API levels this app runs on, so callers set the view directly.
 */
public final class a_2 {
    public static final boolean q = false;
    public final View view;
    public float m;

    private a_2(View view) {
        this.view = view;
        this.m = view.getTranslationY();
    }

    public static a_2 e(View view) {
        return new a_2(view);
    }

    public void c() {
        view.invalidate();
    }

    public void b() {
        view.setTranslationY(m);
        view.invalidate();
    }
}
