/*
 * One shared instance holds a single callback, which setCallback replaces. show inflates the
 * layout, shows it in an AlertDialog and wires both buttons to dismiss it, then call whichever
 * callback is set at tap time. Because the callback is shared, setting a new one before an earlier
 * dialog is answered sends that dialog's taps to the new callback.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obrodex.fuhaozhuawawaji.R;

/**
 * Shows a dialog of the given layout; its views dialog_confirm and dialog_cancel close it and call
 * the callback set last.
 */
public final class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();
    private DialogCallback callback;

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void show(Context context, int layoutRes) {
        // The layout must hold both dialog_confirm and dialog_cancel; if either is missing,
        // findViewById gives null and setting its listener throws.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }
}
