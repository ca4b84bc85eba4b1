package base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the simple screens: onCreate runs the layout hook (setLayout(), which names the layout
 * through a setter), sets that layout, then runs initViews().
 */
public class BaseLayoutActivity extends FragmentActivity {
    private int layoutRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
        initViews();
    }

    public void setLayout() {
    }

    public void setContentLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void initViews() {
    }
}
