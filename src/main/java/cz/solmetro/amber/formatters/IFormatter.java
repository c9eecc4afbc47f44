/*
 * Turns a value into display text, with a context for resources.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

public interface IFormatter<T> {
    String format(Context context, T value);
}
