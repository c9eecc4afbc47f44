package cz.solmetro.amber.dao.sql;

import cz.solmetro.amber.Text;

/**
 * An SQL condition for raw queries: every word of the text must occur somewhere in the column,
 * for example "(S.name LIKE '%oil%' AND S.name LIKE '%5w%')". Quotes in the words are doubled.
 */
public final class FullTextFilter implements Text {

    private final String column;
    private final String text;

    public FullTextFilter(final String column, final String text) {
        this.column = column;
        this.text = text;
    }

    @Override
    public String asString() {
        final StringBuilder result = new StringBuilder("(");
        for (final String word : this.text.trim().split("\\s+")) {
            if (result.length() > 1) result.append(" AND ");
            result.append(this.column).append(" LIKE '%").append(word.replace("'", "''")).append("%'");
        }
        return result.append(")").toString();
    }
}
