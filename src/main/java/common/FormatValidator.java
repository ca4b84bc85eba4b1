package common;

import java.util.regex.Pattern;

/** Login input formats. */
public final class FormatValidator {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");
    private static final Pattern VERIFY_CODE = Pattern.compile("\\d{4,6}");

    private FormatValidator() {
    }

    /** A mainland China mobile number: 11 digits starting 13-19. */
    public static boolean isMobilePhone(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /** 6 to 16 letters or digits. */
    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    /** The SMS code: 4 to 6 digits. */
    public static boolean isVerifyCode(String text) {
        return text != null && VERIFY_CODE.matcher(text).matches();
    }
}
