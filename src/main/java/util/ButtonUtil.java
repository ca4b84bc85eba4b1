package util;

import android.view.View;

/** Guards a button against a second tap: it stays disabled for a second after a tap. */
public final class ButtonUtil {
    private static final long GUARD_MS = 1000;

    private ButtonUtil() {
    }

    public static void preventDoubleClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, GUARD_MS);
    }
}
