/*
 * Names a non-null value through whichever name interface it implements, falling back to toString;
 * null values are handled by the base class.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.INameProvider;

/**
 * A value's name from its name provider, else its text.
 */
public class DefaultContextNameFormatter<T> extends NullableStringFormatterBase<T> {
    @Override
    public String getString(Context context, T value) {
        // IContextNameProvider is tested first, so a value implementing both interfaces gets its
        // context-based name.
        if (value instanceof IContextNameProvider) {
            return ((IContextNameProvider) value).getName(context);
        }
        if (value instanceof INameProvider) {
            return ((INameProvider) value).getName();
        }
        return value.toString();
    }
}
