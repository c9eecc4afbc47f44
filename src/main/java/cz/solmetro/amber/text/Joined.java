/*
 * Concatenates each item's asString result, with the delimiter only between items. An empty
 * iterable gives an empty string, and a single item gives no delimiter.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

/**
 * The texts joined by the delimiter, for example "a, b, c".
 */
public final class Joined implements Text {

    private final String delimiter;
    private final Iterable<? extends Text> items;

    public Joined(final String delimiter, final Iterable<? extends Text> items) {
        this.delimiter = delimiter;
        this.items = items;
    }

    @Override
    public String asString() throws Exception {
        final StringBuilder result = new StringBuilder();
        boolean first = true;
        for (final Text item : this.items) {
            // The flag skips the delimiter before the first item. An exception from any item
            // propagates and discards the partial text.
            if (!first) result.append(this.delimiter);
            first = false;
            result.append(item.asString());
        }
        return result.toString();
    }
}
