/*
 * Builds a placeholder image for any entity, ignoring the entity itself. It loads a drawable
 * resource, ic_photo_landscape by default, insets it on all sides and tints it with the gray01
 * color.
 */
package cz.solmetro.amber.ui.base.controls.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class NoPhotoDrawable<ENTITY>
        implements Function<ENTITY, Drawable> {

    private final Value<Context> context;
    private final int drawableResId;

    public NoPhotoDrawable(Value<Context> context) {
        this(
                context,
                R.drawable.ic_photo_landscape
        );
    }

    public NoPhotoDrawable(Value<Context> context, int drawableResId) {
        this.context = context;
        this.drawableResId = drawableResId;
    }

    @Override
    public Drawable apply(ENTITY origin) throws Exception {
        Drawable drawable = ContextCompat.getDrawable(
                context.value(),
                drawableResId
        );
        // mutate gives this drawable its own state, so the tint applied below does not carry over
        // to other drawables loaded from the same resource.
        drawable = Objects.requireNonNull(drawable).mutate();
        // The inset is one sixth of 56 dp in pixels, using integer division: at density 2.0 it is
        // 112 / 6 = 18 px on every side.
        int inset = ScreenUtils.dpToPixels(
                context.value(),
                56
        ) / 6;
        InsetDrawable insetDrawable = new InsetDrawable(
                drawable,
                inset
        );
        insetDrawable.setTint(ContextCompat.getColor(
                context.value(),
                R.color.gray01
        ));
        return insetDrawable;
    }

}
