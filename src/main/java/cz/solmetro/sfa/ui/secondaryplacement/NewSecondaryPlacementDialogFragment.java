/*
 * Offers, in an AlertDialog list, the active template placements that fit the visit's date,
 * customer and area. Picking one copies the template's settings into a new individual placement
 * valid from today. It then saves an area scope and a customer scope for it, saves the placement
 * with an instance for the visit and opens that instance's detail. The visit id comes from Args,
 * which wraps the argument Bundle.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Picks the template of a new secondary placement among those valid for the visit. The picked
 * template gives an individual placement from today for the visit's customer and area, with its
 * check in the visit, which opens.
 */
public class NewSecondaryPlacementDialogFragment extends DialogFragmentBase
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Args throws NullPointerException when the activity id is missing.
        ActivitySfa activity = getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());
        SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
        filter.state = EntityState.Active;
        // The visit's realization date, customer and area limit which templates fit.
        filter.date = activity.getRealizationDate();
        filter.customerIdInScope = activity.getCustomerId();
        filter.areaId = activity.getAreaId();
        filter.origin = SecondaryPlacementOrigin.TEMPLATE;
        filter.includingTemplates = true;
        List<SecondaryPlacement> templates = getDao(SecondaryPlacement.class).getByFilter(filter);
        // Names are in the same order as templates, so the picked index selects its template.
        String[] names = new String[templates.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = templates.get(i).getName();
        // With no templates the dialog shows no items, only Cancel.
        return new AlertDialog.Builder(requireActivity())
            .setTitle(R.string.new_secondary_placement)
            .setItems(names, (dialog, which) -> create(activity, templates.get(which)))
            .setNegativeButton(R.string.cancel, null)
            .create();
    }

    private void create(ActivitySfa activity, SecondaryPlacement template)
    {
        SecondaryPlacement placement = new SecondaryPlacement();
        placement.setValidFrom(SfaDate.getToday());
        placement.setState(EntityState.Active);
        placement.setPlannedBy(User.getCurrent());
        // The new placement is individual; the template is only read here, never changed.
        placement.setOrigin(SecondaryPlacementOrigin.INDIVIDUAL);
        placement.setCreateDatetime(new Date());
        placement.setIsCheckMandatory(template.getIsCheckMandatory());
        placement.setRecurrenceMode(template.getRecurrenceMode());
        placement.setCollectHeaderIsNew(template.getCollectHeaderIsNew());
        placement.setCollectHeaderCategory(template.getCollectHeaderCategory());
        placement.setCollectHeaderSize(template.getCollectHeaderSize());
        placement.setCollectHeaderStatus(template.getCollectHeaderStatus());
        placement.setCollectHeaderLocation(template.getCollectHeaderLocation());
        placement.setCollectHeaderPhoto(template.getCollectHeaderPhoto());
        placement.setCollectSkus(template.getCollectSkus());
        placement.setIsVisibleInActivityIfCheckDone(template.getIsVisibleInActivityIfCheckDone());
        // Name and comment start empty instead of being copied from the template.
        placement.setComment("");
        placement.setName("");
        // A new set id; the member saved below ties it to the visit's area, which gives the
        // placement its area scope.
        placement.setAreaScopesId(UUID.randomUUID());
        placement.setInstanceQuestionnaireId(template.getInstanceQuestionnaireId());
        OrgUnitSetMember area = new OrgUnitSetMember();
        area.updateProperties(placement.getAreaScopesId(), activity.getAreaId());
        area.save();
        CustomerScopeDefinition scope = new CustomerScopeDefinition();
        // Scopes the placement to the visit's customer through the placement's id and server type.
        scope.updateProperties(false, placement.getId(), placement.getServerType(), activity.getCustomerId(), null, null, null, null, null, null, false, null, null, null);
        scope.save();
        placement.save();
        SecondaryPlacementInstance instance = new SecondaryPlacementInstance(activity, placement);
        instance.setIsNew(true);
        // The instance is marked new and counted as checked and valid, then saved before its
        // detail opens with it.
        instance.setIsCheckedAndValid();
        instance.save();
        requireActivity().startActivity(new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
            .setContext(getContext()).setActivitySfa(activity).setSecondaryPlacementInstance(instance).build());
    }

    public static final class Args implements BundleEx
    {
        private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.secondaryplacement.NewSecondaryPlacementDialogFragment.Args.ActivityId";

        private final Bundle args;

        /**
         * Public constructor for callers that build the arguments; the Bundle constructor reads
         * existing arguments.
         */
        public Args(UUID activityId)
        {
            this(new Bundle());
            args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        Args(Bundle args)
        {
            this.args = args;
        }

        UUID activityId()
        {
            return (UUID) Objects.requireNonNull(args.getSerializable(EXTRA_ACTIVITY_ID));
        }

        @Override
        public Bundle asBundle()
        {
            // Returns the held Bundle itself, so later writes through it also change what the Args
            // reads.
            return args;
        }
    }
}
