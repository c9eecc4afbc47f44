/*
 * Persists fields whose type implements ISfaEnum. Each constant is written as the string form of
 * its getValue. On read, the first character of the stored text is matched against every constant
 * of the field's enum type. isValidForField limits this persister to fields of such types.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.ISfaEnum;

import java.sql.SQLException;

/**
 * Stores an ISfaEnum as its one character.
 */
public class SfaEnumType extends BaseDataType {
    private static final SfaEnumType singleton = new SfaEnumType();

    public static SfaEnumType getSingleton() {
        return singleton;
    }

    public SfaEnumType() {
        super(SqlType.STRING, new Class<?>[0]);
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) {
        return defaultStr;
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        return results.getString(columnPos);
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return String.valueOf(((ISfaEnum) javaObject).getValue());
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        String value = (String) sqlArg;
        // Only the first character is compared, so a stored "AB" matches the constant whose value
        // is 'A'; constants are tried in declaration order and the first match wins.
        for (Object constant : fieldType.getType().getEnumConstants()) {
            // An empty stored string matches no constant and so ends in the exception below.
            if (value.length() > 0 && ((ISfaEnum) constant).getValue() == value.charAt(0)) {
                return constant;
            }
        }
        // A value with no matching constant fails the whole read instead of yielding null.
        throw new SQLException("Unknown value " + value + " of " + fieldType.getType().getName());
    }

    @Override
    public boolean isValidForField(java.lang.reflect.Field field) {
        return ISfaEnum.class.isAssignableFrom(field.getType());
    }
}
