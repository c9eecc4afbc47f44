package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

/**
 * A number as text; the spare values (null, or also zero) show as "-".
 */
public class NullableNumberFormatter<T extends Number> {
    public enum SpareValue {
        NULL_ONLY,
        NULL_AND_ZERO
    }

    private final SpareValue spareValue;

    public NullableNumberFormatter(SpareValue spareValue) {
        this.spareValue = spareValue;
    }

    public String format(Context context, Number value) {
        if (value == null || (spareValue == SpareValue.NULL_AND_ZERO && value.doubleValue() == 0)) {
            return "-";
        }
        return String.valueOf(value);
    }
}
