/*
 * login looks up the ShareSDK platform by name and installs a listener that forwards its three
 * outcomes. It then calls showUser(null) for the account's own user info. The LoginListener is
 * read when each outcome arrives, so one set after login still gets it; with none set, outcomes
 * are dropped.
 */
package common;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** Third-party sign-in over ShareSDK: asks the named platform for its user and reports to the listener. */
public class ThirdPartyLogin {
    public interface LoginListener {
        void onComplete(Platform platform);

        void onError(Platform platform, Throwable throwable);

        void onCancel();
    }

    private LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context, String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                if (loginListener != null) loginListener.onComplete(platform);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (loginListener != null) loginListener.onError(platform, throwable);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (loginListener != null) loginListener.onCancel();
            }
        });
        // Passing null asks for the signed-in account's own profile rather than another user's.
        platform.showUser(null);
    }
}
