/*
 * Turns a map from option values to texts into choices for a ChoiceControl and forwards every call
 * to it. The choice list is rebuilt from the map each time ChoiceControl reads it, so changes to
 * the map show up on the next update or the next opened dialog.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Selects one of a few filter options, each a value with its text.
 */
public final class BasicFilterSelectionEditControl extends ControlWrap {
    public BasicFilterSelectionEditControl(final Value<Context> context, final Value<Map<Integer, Text>> options,
                                           final Value<Integer> selected, final Procedure<Integer> change) {
        super(new ChoiceControl<>(context, () -> {
            final List<ChoiceControl.Choice<Integer>> choices = new ArrayList<>();
            // Choices keep the map's iteration order, so the dialog order is only fixed if the
            // map's order is.
            for (final Map.Entry<Integer, Text> option : options.value().entrySet()) {
                choices.add(new ChoiceControl.Choice<>(option.getKey(), option.getValue().asString()));
            }
            return choices;
        }, selected, change));
    }
}
