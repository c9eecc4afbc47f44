/*
 * Lists the given entities as choices of a ChoiceControl, each labelled by the name function. The
 * selected entity and the change procedure are passed through. There is no choice for none.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects one of the entities, each shown by its name.
 */
public final class SelectEntityEditControl<ENTITY> extends ControlWrap {
    public SelectEntityEditControl(final Value<Context> context, final Value<List<ENTITY>> items, final Function<ENTITY, String> name,
                                   final Value<ENTITY> selected, final Procedure<ENTITY> change) {
        super(new ChoiceControl<>(context, () -> {
            final List<ChoiceControl.Choice<ENTITY>> choices = new ArrayList<>();
            // The list is rebuilt from items each time the lambda runs, in the items' order; an
            // empty list gives no choices.
            for (final ENTITY item : items.value()) {
                choices.add(new ChoiceControl.Choice<>(item, name.apply(item)));
            }
            return choices;
        }, selected, change));
    }
}
