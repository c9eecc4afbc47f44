/*
 * Splits the text on whitespace and requires each word as a LIKE substring match, with the matches
 * joined by AND.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.util.ArrayList;
import java.util.List;

/**
 * Every word of the text must occur somewhere in the column.
 */
public class FullTextFilter extends FilterClause {
    private final String column;
    private final String text;

    public FullTextFilter(String column, String text) {
        this.column = column;
        this.text = text;
    }

    @Override
    public String getSql(String table, List<Object> args) {
        // Null or blank text drops the filter.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        // Example: text " red  car " with table c and column name gives (c.name LIKE ? AND c.name
        // LIKE ?) and args %red% and %car%.
        for (String word : text.trim().split("\\s+")) {
            parts.add(column(table, column) + " LIKE " + value("%" + word + "%", args));
        }
        return "(" + android.text.TextUtils.join(" AND ", parts) + ")";
    }
}
