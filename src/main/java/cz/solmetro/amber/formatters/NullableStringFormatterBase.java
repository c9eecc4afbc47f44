/*
 * format takes care of null itself and passes only non-null values on to getString, so subclasses
 * never receive null.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

/**
 * A formatter that writes a fixed text, given or as a resource, for a null value.
 */
public abstract class NullableStringFormatterBase<T> implements IFormatter<T> {
    private final String nullText;
    private final Integer nullTextResId;

    public NullableStringFormatterBase() {
        // The cast picks the String constructor; a bare null would match both the String and
        // Integer overloads.
        this((String) null);
    }

    public NullableStringFormatterBase(String nullText) {
        this.nullText = nullText;
        this.nullTextResId = null;
    }

    public NullableStringFormatterBase(Integer nullTextResId) {
        this.nullText = null;
        this.nullTextResId = nullTextResId;
    }

    @Override
    public String format(Context context, T value) {
        if (value == null) {
            // A resource id wins over a fixed text; with neither set, null is written as the empty
            // string.
            return nullTextResId != null ? context.getString(nullTextResId) : nullText == null ? "" : nullText;
        }
        return getString(context, value);
    }

    public abstract String getString(Context context, T value);
}
