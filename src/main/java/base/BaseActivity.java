package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import utils.LoginHelper;

/**
 * Base of the app's screens. onCreate runs the layout hook (a subclass names its layout through
 * setContentLayout(int)), sets that layout with a hidden loading bar over it, then runs the init
 * hooks. Screens are started with their arguments as the "data" Bundle extra.
 */
public class BaseActivity extends FragmentActivity {
    private static Activity currentActivity;
    private int layoutRes;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        addContentView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        readArguments();
        initData();
        initView();
        onInit();
        onCreate();
    }

    public void initLayout() {
    }

    public void setContentLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void readArguments() {
    }

    public void initData() {
    }

    public void initView() {
    }

    public void onInit() {
    }

    public void onCreate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /** The activity in the foreground, or this one while none has resumed yet. */
    public Context getCurrentActivity() {
        return currentActivity != null ? currentActivity : this;
    }

    public Context getContext() {
        return this;
    }

    public Bundle getBundle() {
        return getIntent().getBundleExtra("data");
    }

    public void openActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public void startActivityWithBundle(Context context, Bundle bundle, Class<?> cls) {
        context.startActivity(new Intent(context, cls).putExtra("data", bundle));
    }

    /** The server asked for a new login: open the login chooser. */
    public void autoLogin() {
        LoginHelper.goToLogin(this);
    }
}
