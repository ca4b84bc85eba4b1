/*
 * Shows a short toast through the application context, so code without an activity can call it.
 */
package util;

import android.widget.Toast;

import com.obrodex.fuhaozhuawawaji.ResetApplication;

/** Short toasts on the application context. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(String message) {
        Toast.makeText(ResetApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
