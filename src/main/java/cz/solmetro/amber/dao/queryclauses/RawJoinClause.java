package cz.solmetro.amber.dao.queryclauses;

/**
 * operator JOIN followed by the given SQL.
 */
public class RawJoinClause extends JoinClause {
    public RawJoinClause(JoinOperator operator, String sql) {
        super(operator.name() + " JOIN " + sql);
    }
}
