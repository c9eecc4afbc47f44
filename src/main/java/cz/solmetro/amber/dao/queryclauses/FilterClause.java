package cz.solmetro.amber.dao.queryclauses;

import cz.solmetro.amber.dao.SqlValue;

import java.util.List;

/**
 * A condition of the WHERE part. A filter whose value is null tests nothing and is left out.
 */
public abstract class FilterClause implements IClause {

    /**
     * The condition, or null when there is nothing to test. Columns are qualified with the table
     * when one is given. Values are added to args and written as parameters; with no args list
     * they are written as escaped literals.
     */
    public abstract String getSql(String table, List<Object> args);

    protected static String column(String table, String column) {
        return table == null || column.contains(".") ? column : table + "." + column;
    }

    protected static String value(Object value, List<Object> args) {
        if (args == null) {
            return SqlValue.literal(value);
        }
        args.add(SqlValue.toDb(value));
        return "?";
    }
}
