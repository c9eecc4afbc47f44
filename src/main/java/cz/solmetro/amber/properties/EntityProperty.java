package cz.solmetro.amber.properties;

import android.content.Context;
import android.widget.TextView;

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

    /**
     * Writes the formatted value into the text view.
     */
    public void updateControlText(TextView control, V value) {
        control.setText(format(control.getContext(), value));
    }

    @Override
    public String format(Context context, V value) {
        return formatter.format(context, value);
    }
}
