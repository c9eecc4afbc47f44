package cz.solmetro.amber.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import cz.solmetro.amber.R;

/**
 * The icon of a list row on a circle in the row's colour.
 */
public class ListIcon extends AppCompatImageView {
    private final GradientDrawable circle = new GradientDrawable();

    public ListIcon(final Context context) {
        this(context, null);
    }

    public ListIcon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setColor(R.color.gray01);
    }

    /**
     * The colour as text ("#RRGGBB"); null or an unknown text gives grey.
     */
    public void setColor(final String color) {
        try {
            circle.setColor(Color.parseColor(color));
        } catch (final RuntimeException e) {
            setColor(R.color.gray01);
        }
    }

    /**
     * A colour resource, else a colour value (e.g. Customer.getColor()).
     */
    public void setColor(final int color) {
        try {
            circle.setColor(ContextCompat.getColor(getContext(), color));
        } catch (final Resources.NotFoundException e) {
            circle.setColor(color);
        }
    }
}
