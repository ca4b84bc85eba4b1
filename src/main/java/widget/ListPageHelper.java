package widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Collection;

/**
 * A list page's root view: it shows the content view while getNetData() is a non-empty
 * collection and the empty view otherwise; a tap on the empty view retries the load. Subclasses
 * give the content view and the retry.
 */
public abstract class ListPageHelper extends FrameLayout {
    private final View contentView;
    private final View emptyView;

    public ListPageHelper(Context context, View emptyView) {
        super(context);
        this.emptyView = emptyView;
        contentView = getContentView();
        addView(contentView);
        addView(emptyView);
        emptyView.setVisibility(GONE);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    public abstract Object getNetData();

    protected View getContentView() {
        return null;
    }

    protected void onRetry() {
    }

    /** Shows the content or the empty view, by the data. */
    public void updateState() {
        Object data = getNetData();
        boolean hasData = data instanceof Collection && !((Collection<?>) data).isEmpty();
        contentView.setVisibility(hasData ? VISIBLE : GONE);
        emptyView.setVisibility(hasData ? GONE : VISIBLE);
    }
}
