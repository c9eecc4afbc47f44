/*
 * Builds a one-line description of an object from name and value pairs, leaving out null values by
 * default.
 */
package cz.solmetro.amber.utils;

/**
 * Writes an object as ClassName{name=value, ...}.
 */
public class ToStringHelper {
    private final StringBuilder builder = new StringBuilder();
    private final boolean omitNulls;
    /**
     * Cleared by the first pair written, so ", " goes only between pairs.
     */
    private boolean first = true;

    public ToStringHelper(Object object) {
        this(object, true);
    }

    public ToStringHelper(Object object, boolean omitNulls) {
        this.omitNulls = omitNulls;
        builder.append(object.getClass().getSimpleName()).append('{');
    }

    public ToStringHelper add(String name, Object value) {
        if (value == null && omitNulls) {
            return this;
        }
        if (!first) {
            builder.append(", ");
        }
        first = false;
        builder.append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        // The closing brace is added to a copy, so more pairs can still follow a call.
        return builder.toString() + '}';
    }
}
