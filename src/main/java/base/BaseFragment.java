/*
 * Subclasses override onResumed instead of onResume. It runs after the framework's onResume, each
 * time the fragment resumes, and clearViewCache does nothing here.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments; starts screens the way BaseActivity does. */
public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        onResumed();
    }

    public void onResumed() {
    }

    public void clearViewCache() {
    }

    public void launchActivity(Context context, Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    public void startActivityWithBundle(Context context, Bundle bundle, Class<?> cls) {
        // The "data" key is the one BaseActivity.getBundle reads back on the started screen.
        startActivity(new Intent(context, cls).putExtra("data", bundle));
    }
}
