/*
 * Combines child where-clauses into one parenthesised SQL condition joined by OR, skipping any
 * child that reports itself undefined.
 */
package cz.solmetro.amber.dao;

import java.util.List;

public class OrWhereClause implements IWhereClause {
	
	private List<IWhereClause> _clauses;
	
	public OrWhereClause(List<IWhereClause> clauses) {
		_clauses = clauses;
	}

	/**
	 * True when at least one child is defined; a null list or one with no defined child counts as
	 * undefined.
	 */
	@Override
	public boolean isDefined() {
		if (_clauses == null)
			return false;
		boolean defined = false;
		for (IWhereClause clause : _clauses) {
			if (clause.isDefined()) {
				defined = true;
				break;
			}	
		}
		return defined;
	}

	/**
	 * With children A and C defined and B not, the result is "(a OR c)"; with no defined child it
	 * is "()".
	 */
	@Override
	public String toSql() {
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("(");        
        boolean first = true;
        for (IWhereClause clause : _clauses) {
        	if (!clause.isDefined())
        		continue;
            if (!first) {
                sbWhere.append(" OR ");
            } else {
                first = false;
            }
            sbWhere.append(clause.toSql());
        }
        sbWhere.append(")");
        return sbWhere.toString();		
	}

}
