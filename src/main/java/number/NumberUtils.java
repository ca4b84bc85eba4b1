package number;

/** Amounts as the screens show them: whole numbers without ".0", others as they are. */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
