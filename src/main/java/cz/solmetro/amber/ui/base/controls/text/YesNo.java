/*
 * Picks the yes or no string resource from the boolean value and resolves it through the context.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * "Yes" or "No" for a boolean value.
 */
public final class YesNo implements Text {
    private final Value<Context> context;
    private final Value<Boolean> value;

    public YesNo(final Value<Context> context, final Value<Boolean> value) {
        this.context = context;
        this.value = value;
    }

    @Override
    public String asString() throws Exception {
        // Both values are read on every call, so the text follows later changes of the value.
        return context.value().getString(value.value() ? R.string.yes : R.string.no);
    }
}
