package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mimetia.myapp;

/** Short toasts through the application context. */
public final class ToastUtil {
    private ToastUtil() {
    }

    /** Shows a toast; may be called from any thread. */
    public static void showToast(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(myapp.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(text));
        }
    }

    /** Shows a toast on the activity's UI thread. */
    public static void showToastOnUiThread(Activity activity, String text) {
        activity.runOnUiThread(() -> showToast(text));
    }
}
