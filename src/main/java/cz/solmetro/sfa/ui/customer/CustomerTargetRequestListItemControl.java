/*
 * Builds the list row for one ITargetRequest by nesting controls: an entity-state control supplies
 * the icon and colour around a details control that stacks a main row and three info lines. The
 * main row shows the name with an empty second text, and the info lines show category and
 * requested date, then the target value, then the comment.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.sfa.entities.ITargetRequest;
import cz.solmetro.amber.formatters.SfaDateFormatter;

public class CustomerTargetRequestListItemControl extends ListItemControlWrap<ITargetRequest> {
    public CustomerTargetRequestListItemControl(Context context) {
        super(
            new EntityStateListItemControl<>(
                new DetailsListItemControl(
                    new MainRowListItemControl<>((ITargetRequest it) -> it.getName(), (ITargetRequest it) -> ""),
                    new InfoTextListItemControl<>((ITargetRequest it) -> {
                        StringBuilder line = new StringBuilder();
                        // A missing category gives an empty string, so the line then starts with
                        // the space before the date.
                        line.append(it.getCategoryType() != null ? it.getCategoryType().getName(context) : "")
                            .append(" ")
                            .append(new SfaDateFormatter("").format(context, it.getRequestedDate()));
                        return line.toString();
                    }),
                    new InfoTextListItemControl<>((ITargetRequest it) -> it.getTargetValue()),
                    new InfoTextListItemControl<>((ITargetRequest it) -> it.getComment())
                ),
                (ITargetRequest it) -> ContextCompat.getDrawable(context, it.getTargetTaskType().getIconResId()),
                (ITargetRequest it) -> Color.parseColor(it.getColor())
            )
        );
    }
}
