/*
 * Maps server values to enum constants, either by constant name or by the single character that
 * each ISfaEnum constant returns from getValue.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.ISfaEnum;

public final class EnumUtils {
    private EnumUtils() {
    }

    public static <T extends Enum<T>> T nameToEnum(Class<T> type, String name) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name.
        return Enum.valueOf(type, name);
    }

    /**
     * The constant whose character is the value; null when none has it.
     */
    public static <T extends ISfaEnum> T valueToEnum(Class<T> type, char value) {
        // Returns the first constant that matches, so type must be an enum class.
        for (T constant : type.getEnumConstants()) {
            if (constant.getValue() == value) {
                return constant;
            }
        }
        return null;
    }

    public static <T extends ISfaEnum> T valueToEnum(Class<T> type, String value) {
        // Only the first character counts, so "AB" is read as 'A'; null or empty text gives null.
        return value == null || value.isEmpty() ? null : valueToEnum(type, value.charAt(0));
    }
}
