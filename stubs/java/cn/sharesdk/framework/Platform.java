// Stand-in for a ShareSDK sign-in platform: showUser answers on the main thread as the account of
// the settings fuhao.signin.id / fuhao.signin.name (system properties; defaults below).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final PlatformDb db = new PlatformDb(getName(),
            System.getProperty("fuhao.signin.id", "standin-openid-1"),
            System.getProperty("fuhao.signin.name", "测试用户"));
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in (no account is picked here) and reports the user to the listener. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("id", db.getUserId());
                result.put("nickname", db.getUserName());
                listener.onComplete(this, ACTION_USER_INFOR, result);
            }
        });
    }
}
