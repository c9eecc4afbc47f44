package cz.solmetro.amber.dao.queryclauses;

/**
 * A part of a select: a column, the table, a join, a filter, a grouping, a sorting or a limit.
 */
public interface IClause {
}
