package base;

import androidx.fragment.app.FragmentActivity;

/** Base of the play screens' BaseActivity, which sets its own layout and hooks. */
public class AppActivity extends FragmentActivity {
}
