package util;

import com.obrodex.fuhaozhuawawaji.http.ServerAddress;

/** Where relative image paths from the server are fetched (the address setting applies). */
public final class AppConfig {
    private static final String IMAGE_BASE_URL = "http://203.0.113.10:8000/";

    private AppConfig() {
    }

    public static String getImageBaseUrl() {
        return ServerAddress.url(IMAGE_BASE_URL);
    }

    /** A relative image path made absolute; null and absolute URLs stay as they are. */
    public static String toFullUrl(String path) {
        return path == null || path.startsWith("http") ? path : getImageBaseUrl() + path;
    }
}
