package channel;

/** The distribution channel this build is published on. */
public final class ChannelConfig {

    public static String channel = "official";

    private ChannelConfig() {
    }
}
