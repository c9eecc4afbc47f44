package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a value into the form the persisters store: UUIDs and texts as text, enums as their
 * character, booleans as 1 or 0, SfaDate as yyyymmdd, decimals as doubles.
 */
public final class SqlValue {
    private SqlValue() {
    }

    public static Object toDb(Object value) {
        if (value == null || value instanceof String || value instanceof Double) {
            return value;
        }
        if (value instanceof ISfaEnum) {
            return String.valueOf(((ISfaEnum) value).getValue());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof SfaDate) {
            return ((SfaDate) value).getValue();
        }
        if (value instanceof SfaDecimal) {
            return ((SfaDecimal) value).doubleValue();
        }
        if (value instanceof Float || value instanceof java.math.BigDecimal) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format((Date) value) + "000";
        }
        return value.toString();
    }

    /**
     * The value as an SQL literal, texts quoted and escaped.
     */
    public static String literal(Object value) {
        Object db = toDb(value);
        if (db == null) {
            return "NULL";
        }
        return db instanceof String ? android.database.DatabaseUtils.sqlEscapeString((String) db) : db.toString();
    }
}
