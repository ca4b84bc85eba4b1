package base;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Base of the play screens' BaseActivity, which sets its own layout and hooks. */
public class AppActivity extends FragmentActivity {

    public FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }
}
