package cz.solmetro.amber.ui.base.controls.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;

import java.util.Objects;

/**
 * An icon drawn smaller within its own size, for icons that look too big in an action bar.
 */
public final class ReducedListItemIcon implements Value<Drawable> {
    private final Value<Context> context;
    private final int drawableId;

    public ReducedListItemIcon(final Value<Context> context, final int drawableId) {
        this.context = context;
        this.drawableId = drawableId;
    }

    @Override
    public Drawable value() throws Exception {
        final Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(context.value(), drawableId)).mutate();
        return new InsetDrawable(drawable, Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 6);
    }
}
