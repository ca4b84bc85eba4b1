// Stand-in for ShareSDK's PlatformDb: the signed-in account's fields.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final String platformName;
    private final HashMap<String, String> values = new HashMap<>();

    PlatformDb(String platformName, String userId, String userName) {
        this.platformName = platformName;
        values.put("userID", userId);
        values.put("nickname", userName);
        // Icon and gender are fixed here; the real PlatformDb returns the signed-in account's own.
        values.put("icon", "");
        values.put("gender", "m");
        values.put("unionid", userId);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getPlatformNname() {
        return platformName;
    }
}
