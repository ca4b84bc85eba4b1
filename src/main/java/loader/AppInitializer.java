package loader;

import android.app.Application;

/**
 * Start-up hook that ResetApplication runs from attachBaseContext, before onCreate. The app has
 * nothing to install at that point, so it does nothing.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application application) {
    }
}
