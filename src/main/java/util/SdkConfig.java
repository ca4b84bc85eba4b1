/*
 * Holds process-wide settings: getInstance creates the single SdkConfig under a lock on its first
 * call, and the setters store a channel with its key and a tag, each returning the instance so the
 * calls can be chained.
 */
package util;

import android.content.Context;

/** Keeps the channel and tag the application configures at start-up. */
public final class SdkConfig {

    private static SdkConfig instance;

    private final Context context;
    private String channelKey;
    private String channel;
    private String tag;

    private SdkConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is kept; a later context is ignored.
     */
    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig(context);
        }
        return instance;
    }

    public SdkConfig setChannel(String key, String channel) {
        this.channelKey = key;
        this.channel = channel;
        return this;
    }

    public SdkConfig setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
