/*
 * Builds a row from a DetailsListItemControl whose first control is a MainTextListItemControl
 * showing the label, followed by the given row controls in their order.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.app.Activity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;

/**
 * A list row of a check item (promo action, placement): its label as the main text over its
 * information rows.
 */
public final class LabeledQuestionnaireIndicatorListItemControl<ENTITY> extends ListItemControlWrap<ENTITY> {
    @SafeVarargs
    public LabeledQuestionnaireIndicatorListItemControl(final Value<Activity> activity, final Function<ENTITY, String> label,
                                                        final ListItemControl<ENTITY>... rows) {
        super(new DetailsListItemControl<ENTITY>(rows(new MainTextListItemControl<>(label), rows)));
    }

    /**
     * Generic arrays cannot be created directly, so a raw array is made and cast, hence the
     * suppression.
     */
    @SuppressWarnings("unchecked")
    private static <ENTITY> ListItemControl<ENTITY>[] rows(final ListItemControl<ENTITY> label, final ListItemControl<ENTITY>[] rows) {
        // One slot longer than rows: with two rows the array has length 3, with the label at 0 and
        // the rows at 1 and 2; with no rows it holds only the label.
        final ListItemControl<ENTITY>[] all = new ListItemControl[rows.length + 1];
        all[0] = label;
        System.arraycopy(rows, 0, all, 1, rows.length);
        return all;
    }
}
