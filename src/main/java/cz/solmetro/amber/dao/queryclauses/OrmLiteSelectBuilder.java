/*
 * Sorts the clauses with ClauseSet, then applies the selected columns, the WHERE text with its
 * parameters, the grouping, the ordering and the limit to a fresh QueryBuilder from the DAO. The
 * caller runs or refines the returned builder. Filter values travel only as bound SelectArgs,
 * never inside the SQL text.
 */
package cz.solmetro.amber.dao.queryclauses;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.ArgumentHolder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ORMLite query of the DAO's table from clauses; filter values become parameters.
 */
public class OrmLiteSelectBuilder<T, ID> {
    private final Dao<T, ID> dao;

    public OrmLiteSelectBuilder(Dao<T, ID> dao) {
        this.dao = dao;
    }

    public QueryBuilder<T, ID> getSelect(IClause[] clauses) throws SQLException {
        ClauseSet set = new ClauseSet(clauses);
        QueryBuilder<T, ID> builder = dao.queryBuilder();
        List<String> columns = new ArrayList<>();
        // Only top-level ColumnClauses are selected here, so those inside collections are not
        // seen; RawColumnClauses are left out, and selectColumns receives bare names without a
        // table or alias.
        for (IClause clause : clauses == null ? new IClause[0] : clauses) {
            if (clause instanceof ColumnClause && !(clause instanceof RawColumnClause)) {
                columns.add(((ColumnClause) clause).getColumn());
            }
        }
        // With no columns given, ORMLite selects all columns of the table.
        if (!columns.isEmpty()) {
            builder.selectColumns(columns);
        }
        List<Object> args = new ArrayList<>();
        // args is filled in placeholder order while the WHERE text is built, so holder i binds the
        // i-th ? mark.
        String where = set.getWhere(args);
        if (where != null) {
            ArgumentHolder[] holders = new ArgumentHolder[args.size()];
            for (int i = 0; i < holders.length; i++) {
                Object arg = args.get(i);
                // The type follows what SqlValue.toDb produced; for example, a Boolean true
                // arrives as 1L and is bound as LONG, while a Date arrives as text and is bound as
                // STRING.
                SqlType type = arg instanceof Long ? SqlType.LONG : arg instanceof Double ? SqlType.DOUBLE : SqlType.STRING;
                holders[i] = new SelectArg(type, arg);
            }
            builder.where().raw(where, holders);
        }
        if (!set.groups.isEmpty()) {
            // All GROUP BY terms are sent together, in the order they were collected.
            builder.groupByRaw(TextUtils.join(", ", set.groups));
        }
        // one call: ORMLite keeps only the last raw ordering it is given
        if (!set.sortings.isEmpty()) {
            builder.orderByRaw(TextUtils.join(", ", set.sortings));
        }
        if (set.limit != null) {
            // Only the last LimitClause seen applies.
            builder.limit(set.limit);
        }
        return builder;
    }
}
