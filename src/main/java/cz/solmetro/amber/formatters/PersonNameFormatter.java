/*
 * Writes a non-null value's toString; the text for null comes from the base class.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

public class PersonNameFormatter<T> extends NullableStringFormatterBase<T> {
    @Override
    public String getString(Context context, T value) {
        return value.toString();
    }
}
