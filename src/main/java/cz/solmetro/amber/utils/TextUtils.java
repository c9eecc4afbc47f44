package cz.solmetro.amber.utils;

/**
 * String helpers.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /**
     * The character c count times; empty for a count of 0 or less.
     */
    public static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            sb.append(c);
        }
        return sb.toString();
    }
}
