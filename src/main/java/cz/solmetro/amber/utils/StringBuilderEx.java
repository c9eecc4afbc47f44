/*
 * Joins parts into one string with a separator between them, optionally after a starting text.
 */
package cz.solmetro.amber.utils;

/**
 * Appends parts with a separator between them.
 */
public class StringBuilderEx {
    private final StringBuilder builder = new StringBuilder();
    private String separator = "";

    public StringBuilderEx() {
    }

    public StringBuilderEx(String text) {
        if (text != null) {
            builder.append(text);
        }
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * The separator is added only when text is already held, so constructor text counts as a part,
     * and a leading empty part earns no separator.
     */
    public StringBuilderEx append(Object part) {
        if (builder.length() > 0) {
            builder.append(separator);
        }
        builder.append(part);
        return this;
    }

    public int length() {
        return builder.length();
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
