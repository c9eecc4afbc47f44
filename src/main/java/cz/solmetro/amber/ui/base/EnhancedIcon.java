/*
 * Function that draws an entity's icon centred on a circular background tinted by a per-entity
 * colour, with padding set by ratio.
 */
package cz.solmetro.amber.ui.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import cz.solmetro.amber.Function;

public class EnhancedIcon<ENTITY> implements Function<ENTITY, Drawable> {
    private final Function<ENTITY, Drawable> icon;
    private final Function<ENTITY, Integer> color;
    /**
     * The padding on each side is size / ratio, using integer division. A zero ratio makes apply
     * throw ArithmeticException.
     */
    private final int ratio;

    public EnhancedIcon(final Drawable icon, final Integer color, final int ratio) {
        // Wraps the fixed icon and colour in functions that ignore the entity.
        this(entity -> icon, entity -> color, ratio);
    }

    public EnhancedIcon(final Function<ENTITY, Drawable> icon,
                        final Function<ENTITY, Integer> color, final int ratio) {
        this.icon = icon;
        this.color = color;
        this.ratio = ratio;
    }

    @Override
    public Drawable apply(final ENTITY value) throws Exception {
        // mutate() gives this drawable its own state, so changes to it don't reach other drawables
        // loaded from the same resource.
        final Drawable icon = this.icon.apply(value).mutate();
        // The circle takes the icon's larger side, so a non-square icon still fits inside it.
        final int size = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        final ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.setIntrinsicHeight(size);
        background.setIntrinsicWidth(size);
        background.setTint(color.apply(value));
        final LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, icon});
        // Each inset is the ratio padding plus half the gap between the icon side and size, which
        // centres the icon. For a 24×16 icon with ratio 4, size is 24. The insets are then 6 left
        // and right and 6+4=10 top and bottom.
        drawable.setLayerInset(
                1,
                size / this.ratio + (size - icon.getIntrinsicWidth()) / 2,
                size / this.ratio + (size - icon.getIntrinsicHeight()) / 2,
                size / this.ratio + (size - icon.getIntrinsicWidth()) / 2,
                size / this.ratio + (size - icon.getIntrinsicHeight()) / 2);
        return drawable;
    }
}
