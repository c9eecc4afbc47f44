/*
 * Renders one select-list term for ISelectClause; the modificators run in the order given, each
 * receiving the previous result.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.utils.IStringModificator;

/**
 * alias.column, passed through the modificators, AS newName.
 */
public class SelectClause implements ISelectClause {
    private final String tableAlias;
    private final String columnName;
    private final String newName;
    private final IStringModificator[] modificators;

    public SelectClause(String tableAlias, String columnName, String newName, IStringModificator... modificators) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.newName = newName;
        this.modificators = modificators;
    }

    @Override
    public String toSql() {
        // Without an alias the bare column name is used.
        String field = tableAlias == null ? columnName : tableAlias + "." + columnName;
        for (IStringModificator modificator : modificators) {
            field = modificator.apply(field);
        }
        // Example: alias p, column name, one modificator that wraps its input in UPPER(...), and
        // new name title give UPPER(p.name) AS title.
        return newName == null ? field : field + " AS " + newName;
    }
}
