package util;

/** Fixed values the screens share. */
public final class Constants {
    /** The official WeChat account shown when the setting holds none. */
    public static final String DEFAULT_WECHAT = "example_official";

    private Constants() {
    }
}
