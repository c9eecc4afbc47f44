package cz.solmetro.amber.properties;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.common.text.CaptionText;

import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.IFormatter;

public class EntityProperty<E, V> implements IEntityProperty<E, V> {
    private final int captionResId;
    private final IFormatter<V> formatter;

    public EntityProperty(int captionResId, IFormatter<V> formatter) {
        this.captionResId = captionResId;
        this.formatter = formatter;
    }

    public EntityProperty(int captionResId) {
        this(captionResId, new DefaultContextNameFormatter<V>());
    }

    @Override
    public int getCaptionResId() {
        return captionResId;
    }

    public IFormatter<V> getFormatter() {
        return formatter;
    }

    public String formatValue(Context context, V value) {
        return format(context, value);
    }

    /**
     * Writes the formatted value into a text view, or into a panel: its first child gets the
     * caption, its second the value.
     */
    public void updateControlText(View control, V value) {
        Context context = control.getContext();
        if (control instanceof ViewGroup) {
            ((TextView) ((ViewGroup) control).getChildAt(0)).setText(context.getString(captionResId));
            ((TextView) ((ViewGroup) control).getChildAt(1)).setText(format(context, value));
        } else {
            ((TextView) control).setText(format(context, value));
        }
    }

    @Override
    public String format(Context context, V value) {
        return formatter.format(context, value);
    }

    /**
     * Writes the caption as a label ("Caption:") and the formatted value into their views.
     */
    public void updateControlText(TextView label, TextView control, V value) {
        label.setText(new CaptionText(control.getContext(), captionResId).asString());
        control.setText(format(control.getContext(), value));
    }
}
