/*
 * Wraps a field expression in a SQL substr() call. Example: from 2 and length 3 turn "name" into
 * "substr(name, 2, 3)", and a null length gives "substr(name, 2)".
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.utils.IStringModificator;

public class SqlSubstringModificator implements IStringModificator {
	private int _from;
	private Integer _length;

	public SqlSubstringModificator(int from, Integer length) {
		_from = from;
		_length = length;
	}

	@Override
	public String apply(String field) {
		StringBuilder result = new StringBuilder();
		result.append("substr(");
		result.append(field);
		result.append(", ");
		result.append(_from);
		if (_length != null) {
			result.append(", " + _length);
		}
		result.append(")");
		return result.toString();
	}

}
