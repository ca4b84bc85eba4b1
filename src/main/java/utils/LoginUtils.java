package utils;

import android.app.Activity;
import android.content.Intent;

import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

/** Sends a screen whose session ran out to the login chooser. */
public class LoginUtils {

    public static void toLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginListActiviy.class));
    }
}
