package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts in the form the servers send them. */
public final class DateUtils {
    private DateUtils() {
    }

    /** "yyyy-MM-dd HH:mm:ss", like the chat server's crtTime. */
    public static String formatDateDT(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
