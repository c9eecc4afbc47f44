package cz.solmetro.amber.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A whole number typed in, or stepped by the minus and plus buttons within its range (wrapping
 * around at the ends when asked to). The field may be left empty when null values are allowed.
 */
public class NumberPicker extends LinearLayout {
    private final EditText input;
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private boolean wrap;
    private boolean allowNullValue;

    public NumberPicker(final Context context) {
        this(context, null);
    }

    public NumberPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> step(-1));
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        input.setGravity(Gravity.CENTER);
        input.setSelectAllOnFocus(true);
        final Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> step(1));
        addView(minus);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plus);
    }

    public void setRange(final int min, final int max, final boolean wrap) {
        this.min = min;
        this.max = max;
        this.wrap = wrap;
    }

    public void setAllowNullValue(final boolean allowNullValue) {
        this.allowNullValue = allowNullValue;
    }

    /**
     * Shows the value; null shows an empty field when null values are allowed, else the minimum.
     */
    public void setCurrentValue(final Integer value) {
        input.setText(value == null ? (allowNullValue ? "" : String.valueOf(min)) : String.valueOf(value));
    }

    /**
     * The text of the field, trimmed; it need not be a number.
     */
    public String getInputText() {
        return input.getText().toString().trim();
    }

    private void step(final int delta) {
        long value;
        try {
            value = Long.parseLong(getInputText()) + delta;
        } catch (final NumberFormatException e) {
            value = min;
        }
        if (value > max) {
            value = wrap ? min : max;
        } else if (value < min) {
            value = wrap ? max : min;
        }
        input.setText(String.valueOf(value));
    }
}
