package util;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/** A divider drawable between list rows, indented by inset pixels at its start. */
public class RecyclerDivider extends DividerItemDecoration {

    public RecyclerDivider(Context context, int orientation, int drawableRes, int inset) {
        super(context, orientation);
        setDrawable(new InsetDrawable(ContextCompat.getDrawable(context, drawableRes), inset, 0, 0, 0));
    }
}
