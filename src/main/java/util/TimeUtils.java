package util;

/** Times as the lists show them. */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm"; any other text as it is. */
    public static String formatTime(String time) {
        return time != null && time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*") ? time.substring(5, 16) : time;
    }
}
