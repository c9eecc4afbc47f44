/*
 * Maps SfaDecimal fields to a DOUBLE column for ORMLite: writes use doubleValue, and reads wrap
 * the double in a BigDecimal. The class array names SfaDecimal as the Java type it handles, and
 * getSingleton returns a shared instance.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.SfaDecimal;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Stores an SfaDecimal as a double, so SQL can compute with it.
 */
public class SfaDecimalType extends BaseDataType {
    private static final SfaDecimalType singleton = new SfaDecimalType();

    public static SfaDecimalType getSingleton() {
        return singleton;
    }

    public SfaDecimalType() {
        super(SqlType.DOUBLE, new Class<?>[]{SfaDecimal.class});
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) {
        return Double.parseDouble(defaultStr);
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        return results.getDouble(columnPos);
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // Converting to double can lose digits for values with more significant digits than a
        // double holds.
        return ((SfaDecimal) javaObject).doubleValue();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 reads back as 0.1
        // rather than as the exact binary expansion of 0.1.
        return new SfaDecimal(BigDecimal.valueOf((Double) sqlArg));
    }
}
