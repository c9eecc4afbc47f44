/*
 * Names a non-null value by its INameProvider name or else its toString; null is handled by the
 * base class.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.INameProvider;

/**
 * A value's name from its name provider, else its text.
 */
public class DefaultNameFormatter<T> extends NullableStringFormatterBase<T> {

    public DefaultNameFormatter() {
        super();
    }

    /**
     * String resource id written in place of a null value.
     */
    public DefaultNameFormatter(Integer nullTextResId) {
        super(nullTextResId);
    }

    @Override
    public String getString(Context context, T value) {
        return value instanceof INameProvider ? ((INameProvider) value).getName() : value.toString();
    }
}
