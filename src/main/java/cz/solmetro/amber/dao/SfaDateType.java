/*
 * Maps SfaDate fields to a LONG column for ORMLite, writing SfaDate.getValue and reading back
 * through the SfaDate(Long) constructor. A shared instance is available from getSingleton.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.SfaDate;

import java.sql.SQLException;

/**
 * Stores an SfaDate as the number yyyymmdd.
 */
public class SfaDateType extends BaseDataType {
    private static final SfaDateType singleton = new SfaDateType();

    public static SfaDateType getSingleton() {
        return singleton;
    }

    public SfaDateType() {
        super(SqlType.LONG, new Class<?>[0]);
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) {
        // A column default must be a decimal long; any other text throws NumberFormatException.
        return Long.parseLong(defaultStr);
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        return results.getLong(columnPos);
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return ((SfaDate) javaObject).getValue();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // sqlArg arrives as the Long produced by resultToSqlArg, so the cast holds for values read
        // back from the column.
        return new SfaDate((Long) sqlArg);
    }
}
