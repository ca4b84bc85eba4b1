/*
 * A single shared instance whose one method replaces a text view's background with a rounded
 * GradientDrawable outline.
 */
package utils;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** Gives a text view a rounded outline in a colour. */
public final class ShapeUtils {
    public static final ShapeUtils INSTANCE = new ShapeUtils();

    private ShapeUtils() {
    }

    public void setBorder(TextView view, int color, float radius) {
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(radius);
        // The stroke is one dp converted to pixels, rounded and at least 1: density 1.5 gives 2 px
        // and density 0.75 gives 1 px.
        border.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), color);
        view.setBackground(border);
    }
}
