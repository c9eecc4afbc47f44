package cz.solmetro.amber.utils;

/**
 * Equality that accepts nulls: two nulls are equal, a null and a value are not.
 */
public final class EqualUtils {

    private EqualUtils() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
