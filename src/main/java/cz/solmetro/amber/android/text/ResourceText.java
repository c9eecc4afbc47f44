/*
 * Keeps only a context supplier and a resource id, and reads the string when asString is called,
 * so the context is first needed then.
 */
package cz.solmetro.amber.android.text;

import android.content.Context;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * The text of a string resource.
 */
public final class ResourceText implements Text {
    private final Value<Context> context;
    private final int resId;

    public ResourceText(final Value<Context> context, final int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    public String asString() throws Exception {
        // A failing context value, or an id with no string resource, surfaces as the exception of
        // asString.
        return context.value().getString(resId);
    }
}
