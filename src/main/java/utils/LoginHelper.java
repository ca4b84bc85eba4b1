package utils;

import android.content.Context;
import android.content.Intent;

import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

/** The sign-in entry: the default third-party platform, and the way to the login chooser. */
public final class LoginHelper {
    public static final String DEFAULT_PLATFORM = "WX";

    private LoginHelper() {
    }

    /** Opens the login chooser (the server asked for a new login). */
    public static void goToLogin(Context context) {
        context.startActivity(new Intent(context, LoginListActiviy.class));
    }
}
