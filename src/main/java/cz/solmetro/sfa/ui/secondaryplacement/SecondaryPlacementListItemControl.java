/*
 * Composes a list row for a SecondaryPlacementTuple by nesting wrapper controls. The inner layers
 * are a labelled indicator row with the placement name and an info row with the mandatory label
 * and the validity range. The outer layer is an entity-state frame with a fixed cabinet-warning
 * icon and a colour chosen per tuple. The Activity is resolved through activity.value() each time
 * a lambda runs, rather than once at construction. activitySfa is used only to test whether a
 * mandatory placement is valid for the visit.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.ui.controls.list.LabeledQuestionnaireIndicatorListItemControl;

/**
 * A secondary placement row: name, whether its check is mandatory, validity. The state colour is
 * green for a confirmed check, orange for an unconfirmed one, red for a mandatory check due, blue
 * for another check due, teal when none is due.
 */
public class SecondaryPlacementListItemControl extends ListItemControlWrap<SecondaryPlacementTuple>
{
    public SecondaryPlacementListItemControl(Value<Activity> activity, ActivitySfa activitySfa)
    {
        super(new EntityStateListItemControl<>(
            new LabeledQuestionnaireIndicatorListItemControl<SecondaryPlacementTuple>(
                activity,
                tuple -> tuple.getSecondaryPlacement().getName(),
                new InfoRowListItemControl<>(
                    tuple -> tuple.getSecondaryPlacement().getIsCheckMandatory() ? activity.value().getString(R.string.secondary_placement_check_mandatory) : "",
                    new SfaDateRangeString<>(activity::value, tuple -> tuple.getSecondaryPlacement().getValidFrom(), tuple -> tuple.getSecondaryPlacement().getValidTo()))),
            tuple -> ContextCompat.getDrawable(activity.value(), R.drawable.ic_cabinet_warning),
            tuple -> {
                // An existing instance decides the colour first: checked and valid gives green,
                // while false or null gives orange.
                SecondaryPlacementInstance instance = tuple.getSecondaryPlacementInstance();
                if (instance != null)
                    return ContextCompat.getColor(activity.value(), Boolean.TRUE.equals(instance.isCheckedAndValid()) ? R.color.green02 : R.color.orange01);
                // With no instance, a checkable tuple is red only when it is mandatory and valid
                // for the visit. A mandatory placement outside its validity shows blue, like an
                // optional one.
                if (tuple.canBeCheck())
                    return ContextCompat.getColor(activity.value(), tuple.getSecondaryPlacement().getIsCheckMandatory() && tuple.getSecondaryPlacement().isValid(activitySfa) ? R.color.red01 : R.color.blue01);
                // Teal is used when there is no instance and the tuple cannot be checked.
                return ContextCompat.getColor(activity.value(), R.color.teal01);
            }));
    }
}
