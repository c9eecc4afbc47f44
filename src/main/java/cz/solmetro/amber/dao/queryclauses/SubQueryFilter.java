/*
 * Builds a membership test against another table. getSql writes the outer column, then IN or NOT
 * IN, then a nested SELECT of subColumn from the table named by the DAO's data class. That nested
 * SELECT is filtered by the given clauses, which go through ClauseSet with the same args list the
 * outer query uses.
 */
package cz.solmetro.amber.dao.queryclauses;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.List;

/**
 * column IN (SELECT subColumn FROM the DAO's table WHERE clauses), or NOT IN when notIn is set.
 */
public class SubQueryFilter<T> extends FilterClause {
    private final String column;
    private final Dao<T, ?> dao;
    private final String subColumn;
    private final IClause[] clauses;
    private final boolean notIn;

    public SubQueryFilter(String column, Dao<T, ?> dao, String subColumn, IClause... clauses) {
        // Defaults to IN.
        this(column, dao, subColumn, clauses, false);
    }

    public SubQueryFilter(String column, Dao<T, ?> dao, String subColumn, IClause[] clauses, boolean notIn) {
        this.column = column;
        this.dao = dao;
        this.subColumn = subColumn;
        this.clauses = clauses;
        this.notIn = notIn;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        String subTable = DatabaseTableConfig.extractTableName(dao.getDataClass());
        String where = new ClauseSet(clauses).getWhere(args);
        // When the clauses give no condition (null), the nested SELECT has no WHERE and takes
        // subColumn from every row of the sub-table.
        return column(table, column) + (notIn ? " NOT IN " : " IN ") + "(SELECT " + subColumn + " FROM " + subTable
                + (where == null ? "" : " WHERE " + where) + ")";
    }
}
