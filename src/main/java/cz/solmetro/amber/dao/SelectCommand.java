/*
 * Builds the text of a SQL SELECT statement from parts collected by the add and set methods:
 * output columns, FROM and join fragments, filter clauses, GROUP BY and ORDER BY items, a DISTINCT
 * switch and an optional row limit. Parts can be added in any order. createQuery then writes them
 * in fixed SQL order: SELECT [DISTINCT] columns FROM joins WHERE filters GROUP BY groups ORDER BY
 * orders LIMIT n. The FROM part is made only from the joins list, joined by spaces, so the first
 * raw fragment added with addJoin(String) names the base table. Filter clauses that report
 * isDefined() false are left out of the WHERE clause and out of join conditions.
 */
package cz.solmetro.amber.dao;

import android.util.Log;

import cz.solmetro.amber.utils.IStringModificator;

import java.util.ArrayList;
import java.util.List;

public class SelectCommand {
	/** Specify if only distinct records will be selected or not. */
	private boolean distinct;

	/** Clause of the query which specifies which columns will be selected */
	private List<ISelectClause> selectColumns;

	/** Clause of the query which specifies any joins to other tables */
	private List<String> joins;

	/** Clause of the query which specifies if filter is applied. */
	private List<IWhereClause> wheres;

	/** Clause of the query which specifies in how will be obtained data order. */
	private List<String> orders;

	/** Clause of the query which specifies which field will be grouped by. */
	private List<String> groups;

	/** Maximum number of selected records, or null for no limit. */
	private Long limit;

	/**
	 * A new command is empty and not distinct, with no limit; calling createQuery at once gives
	 * "SELECT  FROM ", with nothing after FROM.
	 */
	public SelectCommand() {
		distinct = false;
		selectColumns = new ArrayList<ISelectClause>();
		joins = new ArrayList<String>();
		wheres = new ArrayList<IWhereClause>();
		orders = new ArrayList<String>();
		groups = new ArrayList<String>();
		limit = null;
	}

	/**
	 * Replaces the whole filter list with the caller's list object itself, so later addWhere calls
	 * append to that same list. It must not be null, because createQuery calls size() on it.
	 */
	public void setWhere(List<IWhereClause> where ) {
		wheres = where;
	}

	/**
	 * Wraps the arguments in a SelectClause. Its toSql() supplies this column's text when
	 * createQuery lists the columns.
	 */
	public void addColumn(String tableAlias, String columnName, String newName, IStringModificator... modificators) {
		selectColumns.add(new SelectClause(tableAlias, columnName, newName, modificators));
	}

	public void addColumn(ISelectClause column) {
		selectColumns.add(column);
	}

	/**
	 * Stores the fragment exactly as given. createQuery places it after FROM, or after the
	 * previous fragment with one space between them.
	 */
	public void addJoin(String join) {
		joins.add(join);
	}
	
	/**
	 * Each defined filter clause is appended as " AND " plus its SQL, which extends the ON
	 * condition. Example: "JOIN b ON b.x = a.x" with one defined clause rendering "b.y = 1"
	 * becomes "JOIN b ON b.x = a.x AND b.y = 1". If the list is empty, or no clause in it is
	 * defined, the join is stored unchanged. The list must not be null.
	 */
	public void addJoin(String join, List<IWhereClause> filter) {
		StringBuilder builder = new StringBuilder();
		builder.append(join);
		if (filter.size() > 0) {
			boolean hasFilter = false;
			for (IWhereClause clause : filter) {
				if (clause.isDefined()) {
					hasFilter = true;
				}
			}
			if (hasFilter) {
				for (IWhereClause clause : filter) {
					if (!clause.isDefined()) {
						continue;
					}
					builder.append(" AND ");
					builder.append(clause.toSql());			
				}			
			}
		}
		joins.add(builder.toString());
	}

	/**
	 * Joins the first table on equality with a column of the second, which must already be in the
	 * query. Example: ("orders", "customer_id", "customers", "id") gives "JOIN orders ON
	 * orders.customer_id = customers.id".
	 */
	public void addJoin(String firstTableName, String firstTableColumnName, String secondTableName, String secondTableColumnName) {
		StringBuilder join = new StringBuilder();
		join.append("JOIN ");
		join.append(firstTableName);
		join.append(" ON ");
		join.append(getTableColumn(firstTableName, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableName, secondTableColumnName));

		addJoin(join.toString());
	}
	
	/**
	 * Same join text as the four-argument form, then passed through addJoin(String, List) so that
	 * defined filter clauses are ANDed onto the ON condition.
	 */
	public void addJoin(String firstTableName, String firstTableColumnName, String secondTableName, String secondTableColumnName, List<IWhereClause> filter) {
		StringBuilder join = new StringBuilder();
		join.append("JOIN ");
		join.append(firstTableName);
		join.append(" ON ");
		join.append(getTableColumn(firstTableName, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableName, secondTableColumnName));

		addJoin(join.toString(), filter);
	}
	
	/**
	 * modFunc is appended as given, after one space, at the end of the ON condition.
	 */
	public void addJoin(String firstTableName, String firstTableColumnName, 
			String secondTableName, String secondTableColumnName, String modFunc) {
		StringBuilder join = new StringBuilder();
		join.append("JOIN ");
		join.append(firstTableName);
		join.append(" ON ");
		join.append(getTableColumn(firstTableName, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableName, secondTableColumnName));
		join.append(" ");
		join.append(modFunc);

		addJoin(join.toString());
	}
	
	/**
	 * The joined table gets an alias, and both sides of the condition use aliases. Example: ("c",
	 * "customers", "id", "o", "customer_id") gives "JOIN customers c ON c.id = o.customer_id".
	 */
	public void addJoinWithAlias(String firstTableAlias, String firstTableName, String firstTableColumnName, 
			String secondTableAlias, String secondTableColumnName) {
		StringBuilder join = new StringBuilder();
		join.append("JOIN ");
		join.append(firstTableName);
		join.append(" ");
		join.append(firstTableAlias);
		join.append(" ON ");
		join.append(getTableColumn(firstTableAlias, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableAlias, secondTableColumnName));

		addJoin(join.toString());
	}	
	
	public void addJoinWithAlias(String firstTableAlias, String firstTableName, String firstTableColumnName, 
			String secondTableAlias, String secondTableColumnName, List<IWhereClause> filter) {
		StringBuilder join = new StringBuilder();
		join.append("JOIN ");
		join.append(firstTableName);
		join.append(" ");
		join.append(firstTableAlias);
		join.append(" ON ");
		join.append(getTableColumn(firstTableAlias, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableAlias, secondTableColumnName));

		addJoin(join.toString(), filter);
	}	
	
	public void addJoinWithAlias(String firstTableAlias, String firstTableName, String firstTableColumnName, 
			String secondTableAlias, String secondTableColumnName, String modFunc) {
		StringBuilder join = new StringBuilder();
		join.append("JOIN ");
		join.append(firstTableName);
		join.append(" ");
		join.append(firstTableAlias);
		join.append(" ON ");
		join.append(getTableColumn(firstTableAlias, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableAlias, secondTableColumnName));
		join.append(" ");
		join.append(modFunc);

		addJoin(join.toString());
	}	
	

	/**
	 * Same text as the plain JOIN form but starting with "LEFT JOIN ", so rows of the earlier
	 * tables are kept even when this table has no matching row.
	 */
	public void addLeftJoin(String firstTableName, String firstTableColumnName, String secondTableName, String secondTableColumnName) {
		StringBuilder join = new StringBuilder();
		join.append("LEFT JOIN ");
		join.append(firstTableName);
		join.append(" ON ");
		join.append(getTableColumn(firstTableName, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableName, secondTableColumnName));

		addJoin(join.toString());
	}
	
	public void addLeftJoin(String firstTableName, String firstTableColumnName, String secondTableName, String secondTableColumnName, List<IWhereClause> filter) {
		StringBuilder join = new StringBuilder();
		join.append("LEFT JOIN ");
		join.append(firstTableName);
		join.append(" ON ");
		join.append(getTableColumn(firstTableName, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableName, secondTableColumnName));

		addJoin(join.toString(), filter);
	}
	
	public void addLeftJoin(String firstTableName, String firstTableColumnName, 
			String secondTableName, String secondTableColumnName, String modFunc) {
		StringBuilder join = new StringBuilder();
		join.append("LEFT JOIN ");
		join.append(firstTableName);
		join.append(" ON ");
		join.append(getTableColumn(firstTableName, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableName, secondTableColumnName));
		join.append(" ");
		join.append(modFunc);

		addJoin(join.toString());
	}
	
	/**
	 * Example: ("c", "customers", "id", "o", "customer_id") gives "LEFT JOIN customers c ON c.id =
	 * o.customer_id".
	 */
	public void addLeftJoinWithAlias(String firstTableAlias, String firstTableName, String firstTableColumnName, 
			String secondTableAlias, String secondTableColumnName) {
		StringBuilder join = new StringBuilder();
		join.append("LEFT JOIN ");
		join.append(firstTableName);
		join.append(" ");
		join.append(firstTableAlias);
		join.append(" ON ");
		join.append(getTableColumn(firstTableAlias, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableAlias, secondTableColumnName));

		addJoin(join.toString());
	}	
	
	public void addLeftJoinWithAlias(String firstTableAlias, String firstTableName, String firstTableColumnName, 
			String secondTableAlias, String secondTableColumnName, List<IWhereClause> filter) {
		StringBuilder join = new StringBuilder();
		join.append("LEFT JOIN ");
		join.append(firstTableName);
		join.append(" ");
		join.append(firstTableAlias);
		join.append(" ON ");
		join.append(getTableColumn(firstTableAlias, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableAlias, secondTableColumnName));

		addJoin(join.toString(), filter);
	}	
	
	public void addLeftJoinWithAlias(String firstTableAlias, String firstTableName, String firstTableColumnName, 
			String secondTableAlias, String secondTableColumnName, String modFunc) {
		StringBuilder join = new StringBuilder();
		join.append("LEFT JOIN ");
		join.append(firstTableName);
		join.append(" ");
		join.append(firstTableAlias);
		join.append(" ON ");
		join.append(getTableColumn(firstTableAlias, firstTableColumnName));
		join.append(" = ");
		join.append(getTableColumn(secondTableAlias, secondTableColumnName));
		join.append(" ");
		join.append(modFunc);

		addJoin(join.toString());
	}	

	public void addWhere(IWhereClause whereClause) {
			wheres.add(whereClause);
	}
	
	/**
	 * Wraps the arguments in a WhereClause. That object's isDefined() and toSql() decide whether
	 * and how it appears in the WHERE clause.
	 */
	public void addWhere( String tableName, String columnName, WhereClause.Operator operator,
			Object value) {
		wheres.add(new WhereClause(tableName, columnName, operator, value));
	}

	public void addWhere( String tableName, String columnName, WhereClause.Operator operator,
			Object value, Class<?> classOfValue) {
		wheres.add(new WhereClause(tableName, columnName, operator, value, classOfValue));
	}

	/**
	 * Raw SQL text is wrapped in a RawWhereClause so it goes into the same AND chain as the
	 * structured clauses.
	 */
	public void addWhere(String whereClause) {
			wheres.add(new RawWhereClause(whereClause));
	}

	public void addGroup(String group) {
		groups.add(group);
	}

	public void addOrder(String orderBy) {
		orders.add(orderBy);
	}

	/**
	 * Example: ("t", "name", "DESC") stores "t.name DESC".
	 */
	public void addOrder(String tableName, String columnName, String order) {
		StringBuilder orderBuilder = new StringBuilder();
		orderBuilder.append(getTableColumn(tableName, columnName));
		orderBuilder.append(" ");
		orderBuilder.append(order);
		addOrder(orderBuilder.toString());
	}
	
	/**
	 * Passing null removes the limit, so no LIMIT clause is written.
	 */
	public void setLimit(Long limit) {
		this.limit = limit;
	}
	
	/**
	 * No method turns DISTINCT off again on this instance.
	 */
	public void setDistinct() {
		distinct = true;
	}

	/**
	 * Reads the collected parts but does not change them, so calling it twice gives the same
	 * string.
	 */
	public String createQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		if (distinct) {
			query.append("DISTINCT ");
		}

		// One flag is reset before each list. It puts the separator before every item except the
		// first.
		boolean first = true;
		for (ISelectClause select : selectColumns) { // insert column names
			if (!first) { // Not the first column, add comma.
				query.append(", ");
			} else {
				first = false;
			}
			query.append(select.toSql());
		}
		// With no joins the query ends in " FROM " followed by nothing.
		query.append(" FROM "); // table names
		first = true;
		for (String join : joins) {
			if (!first) { // Not the first join, add space.
				query.append(" ");
			} else {
				first = false;
			}
			query.append(join);
		}

		// WHERE is written only when at least one clause is defined. Example: clauses a, b, c with
		// b undefined give " WHERE a AND c".
		if (wheres.size() > 0) {
			boolean hasFilter = false;
			for (IWhereClause clause : wheres) {
				if (clause.isDefined()) {
					hasFilter = true;
				}
			}
			if (hasFilter) {
				query.append(" WHERE ");
				first = true;
				for (IWhereClause addToQuery : wheres) { // where selection
			
					if (!addToQuery.isDefined()) {
						continue;
					}
					if (!first) { // Not the first column so add AND statement
						query.append(" AND ");
					} else {
						first = false;
					}
					query.append(addToQuery.toSql());
	
				}
			}
		}

		// Group items are written as given and separated by commas.
		if (groups.size() > 0) {
			query.append(" GROUP BY ");
			first = true;
			for (String addToQuery : groups) { // group clause
				if (!first) { // Not the first column, add comma.
					query.append(", ");
				} else {
					first = false;
				}
				query.append(addToQuery);
			}
		}

		// Order items keep the order in which they were added, and that order sets sort priority.
		if (orders.size() > 0) {
			query.append(" ORDER BY ");
			first = true;
			for (String addToQuery : orders) { // ORDER clause
				if (!first) { // Not the first column, add comma.
					query.append(", ");
				} else {
					first = false;
				}
				query.append(addToQuery);
			}
		}
		
		// The Long is written as decimal text, e.g. 50 gives " LIMIT 50".
		if (limit != null) {
			query.append(" LIMIT ");
			query.append(limit.toString());
		}

		String resultQuery = query.toString();
		// Each generated query is written to the Android log at info level under the tag "SFA".
		Log.i("SFA", resultQuery);

		return resultQuery;
	}

	/**
	 * Plain concatenation: ("t", "c") gives "t.c". A null argument is written as the text "null".
	 */
	public static String getTableColumn(String tableName, String columnName) {
		return tableName + "." + columnName;
	}
}
