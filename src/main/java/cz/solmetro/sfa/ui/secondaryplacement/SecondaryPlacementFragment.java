/*
 * Shows the secondary placements of the current realization activity as one step of the activity's
 * step flow, and lets the user check them, end individual ones, open their detail or add new ones.
 * newInstance stores the ScenarioStep, onAttach caches the host activity, onCreate reads the
 * placement template, and onCreateView builds the list adapter and starts a loader whose result
 * fills that adapter. Row actions either create and persist a SecondaryPlacementInstance before
 * opening its detail screen, or ask for confirmation before setting the placement's valid-to date
 * to today. The step interface methods all rely on resultInternal, whose error list drives the
 * mandatory-task count, finish validation and blocking of later steps.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ReducedListItemIcon;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;
import cz.solmetro.sfa.entities.SecondaryPlacementTuple;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.controls.list.DetailListItemAction;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Acts as its own realization step and as the callback for its list loader and its confirmation
 * dialog. Nearly every method goes through the host activity cached in onAttach, so they can only
 * run once the fragment is attached.
 */
public class SecondaryPlacementFragment extends FragmentBase implements IRealizationStep, LoaderManager.LoaderCallbacks<EntityResult<SecondaryPlacementTupleCollection>>, ConfirmationDialogFragment.Listener
{
    // <editor-fold defaultstate="collapsed" desc="Attributes and Properties">
    private IRealizationActivity _realizationActivity;
    private EnhancedListAdapter<SecondaryPlacementTuple> _adapter;
    private ListView _list;

    private FloatingActionButton fab;

    ScenarioStep _step;
    /**
     * The step id is supplied through a lambda because _step is still null when this field is
     * initialized; newInstance sets it only after construction, so the id is read later, when
     * displayItems is called.
     */
    private final SecondaryPlacementStepArgumentsData args = new StandardSecondaryPlacementStepArgumentsData(() -> _step.getId());
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Constructor">

    private void setStep(ScenarioStep step)
    {
        this._step = step;
    }

    /**
     * The step is kept in a plain field, not in the fragment argument Bundle.
     */
    public static SecondaryPlacementFragment newInstance(ScenarioStep step)
    {
        SecondaryPlacementFragment fragment = new SecondaryPlacementFragment();
        fragment.setStep(step);
        return fragment;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="IRealizationActivityChild Interface">

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // A host that does not implement IRealizationActivity fails here with a
            // ClassCastException carrying the message built by Utils.
            this._realizationActivity = (IRealizationActivity) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Fragment">

    private SecondaryPlacement template;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read once per creation; the check action's visibility rule uses it in place of a
        // permanent placement's own settings.
        template = _realizationActivity.getActivitySfa().getSecondaryPlacementTemplate();
    }

    private void setListContents()
    {
        // Builds one row control with a renderer, one primary action (check) and two secondary
        // actions (finish and detail). Each context supplier uses requireNonNull, so an action run
        // while the fragment is detached throws a NullPointerException instead of handing null to
        // the control.
        SimpleAdapter adapter = (SimpleAdapter) (_adapter = new SimpleAdapter<SecondaryPlacementTuple>(new StandardListItemControl<SecondaryPlacementTuple>(
            new SecondaryPlacementListItemControl(() -> (Activity) Objects.requireNonNull(SecondaryPlacementFragment.this.getActivity()), this._realizationActivity.getActivitySfa()) ,
            () -> _list,
            new IterableOf<ListItemControl<SecondaryPlacementTuple>>(
                new StandardListItemAction<SecondaryPlacementTuple>(
                    () -> (Activity) Objects.requireNonNull(SecondaryPlacementFragment.this.getActivity()),
                    new ReducedListItemIcon(() -> (Context) Objects.requireNonNull(SecondaryPlacementFragment.this.getActivity()), R.drawable.ic_check),
                    R.string.check,
                    new ControlState.EnabledHidden<SecondaryPlacementTuple>(tuple -> {
                        _realizationActivity.getActivitySfa().getSecondaryPlacementTemplate();
                        SecondaryPlacement t = null;
                        // Chooses where the visible-after-check flag comes from: a permanent
                        // placement defers to the template when one exists; otherwise the
                        // placement's own flag is used.
                        if (tuple.getSecondaryPlacement().isPernament() && template != null)
                            t = template;
                        else
                            t = tuple.getSecondaryPlacement();
                        // Check is shown only if the realization is editable, the placement is
                        // valid for the activity, and the placement can still be checked or stays
                        // visible after its check is done. For example, a read-only realization
                        // hides it whatever the other conditions say.
                        return !_realizationActivity.getActivitySfa().isReadOnlyRealization() && (tuple.getSecondaryPlacement().canBeChecked(_realizationActivity.getActivitySfa()) || t.getIsVisibleInActivityIfCheckDone()) && tuple.getSecondaryPlacement().isValid(this._realizationActivity.getActivitySfa());
                    }),
                    tuple ->
                    {
                        SecondaryPlacementInstance secondaryPlacementInstance = tuple.getSecondaryPlacementInstance();
                        // The instance is created only on the first check. It is saved together
                        // with an SKU collection built from the placement's items, so the detail
                        // screen opens on stored rows. Later taps reuse the existing instance.
                        if (secondaryPlacementInstance == null)
                        {
                            secondaryPlacementInstance = new SecondaryPlacementInstance(this._realizationActivity.getActivitySfa(), tuple.getSecondaryPlacement());
                            getDao(SecondaryPlacementInstance.class).save(secondaryPlacementInstance);
                            getDao(SecondaryPlacementInstanceSku.class).save(new SecondaryPlacementInstanceSkuCollection(secondaryPlacementInstance, tuple.getSecondaryPlacement().getItems()));
                        }
                        startActivity(new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                            .setContext(this.getContext()).setActivitySfa(this._realizationActivity.getActivitySfa())
                            .setSecondaryPlacementInstance(secondaryPlacementInstance).build());
                    })
            ),
            new IterableOf<ListItemControl<SecondaryPlacementTuple>>(
                new DangerousListItemAction<SecondaryPlacementTuple>(
                    () -> (Activity) Objects.requireNonNull(SecondaryPlacementFragment.this.getActivity()),
                    new ReducedListItemIcon(() -> (Context) Objects.requireNonNull(SecondaryPlacementFragment.this.getActivity()), R.drawable.ic_sign_stop),
                    R.string.finish_secondary_placement,
                    new ControlState.EnabledHidden<SecondaryPlacementTuple>(tuple -> tuple.getSecondaryPlacement().getOrigin() == SecondaryPlacementOrigin.INDIVIDUAL && tuple.getSecondaryPlacement().getValidTo() == null),
                    tuple ->
                    {
                        // Only individually created placements that have no valid-to date yet
                        // offer this action. The placement id goes into the dialog, and
                        // onPositiveClick loads the placement by the id it receives.
                        ConfirmationDialogFragment.newInstance(null, true, tuple.getSecondaryPlacement().getId(), null, tuple.getSecondaryPlacement().getName(), getString(R.string.finish_secondary_placement_confirmation, SfaDate.getToday().toStringFormatted()), getString(R.string.yes), getString(R.string.no)).show(getChildFragmentManager(), "FinishSecondaryPlacement");
                    }
                ),
                new DetailListItemAction<SecondaryPlacementTuple>(
                    () -> (Activity) Objects.requireNonNull(SecondaryPlacementFragment.this.getActivity()),
                    tuple -> new ControlState.Enabled(),
                    tuple -> new ActivityStart<SecondaryPlacement>(new FragmentOrActivity(() -> SecondaryPlacementFragment.this),
                        new SecondaryPlacementDetailActivity.ActivityIntentFromActivity(getContext(), tuple.getSecondaryPlacement().getId(), _realizationActivity.getActivitySfa().getId())).execute(null)
                )
            )
        )));

        // The adapter is assigned before the loader starts because onLoadFinished writes its
        // results into _adapter.
        _list.setAdapter(adapter);
        getLoaderManager().initLoader(R.id.loader_secondary_placement_fragment, null, this);
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Fragment Lifecycle Events">

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.secondary_placement_fragment, container, false);

        // <editor-fold defaultstate="collapsed" desc="List">
        _list = rootView.findViewById(R.id.sp_list);
        _list.setDrawSelectorOnTop(true);
        _list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A click only tells the adapter its data changed, so rows redraw to reflect the
        // single-choice selection.
        _list.setOnItemClickListener((AdapterView<?> adapterView, View v, int i, long l) -> ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged());
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Floating Action Button">
        fab = rootView.findViewById(R.id.fab);
        // The layout may lack the button, in which case the add feature is simply absent.
        if (fab != null)
        {
            try
            {
                // Adding is offered only for an editable realization whose step does not show
                // upcoming items; otherwise the button is hidden. Failures while reading these
                // settings are logged and shown as a toast instead of stopping view creation.
                if (!_realizationActivity.getActivitySfa().isReadOnlyRealization() && args.displayItems() != DisplayItemsType.UPCOMING)
                {
                    fab.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            addNewSecondaryPlacement();
                        }
                    });
                }
                else
                {
                    fab.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                LogMessage.logException(e);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
        }
        // </editor-fold>

        this.setListContents();

        return rootView;
    }

    /**
     * Looks up active, template-origin placements for the activity's realization date, customer
     * and area. No match shows a toast, exactly one is copied straight into a new individual
     * placement, and several open a dialog to pick one.
     */
    private void addNewSecondaryPlacement() {
        SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
        filter.state = EntityState.Active;
        filter.date = _realizationActivity.getActivitySfa().getRealizationDate();
        filter.customerIdInScope = _realizationActivity.getActivitySfa().getCustomerId();
        filter.areaId = _realizationActivity.getActivitySfa().getAreaId();
        filter.origin = SecondaryPlacementOrigin.TEMPLATE;
        filter.includingTemplates = true;

        List<SecondaryPlacement> templates = SfaApp.getInstance().getDao(SecondaryPlacement.class).getByFilter(filter);
        if (templates.size() == 0) {
            ScreenUtils.showToast(getContext(), getString(R.string.no_templates_for_secondary_placement));
        } else if (templates.size() == 1) {
            // The new placement starts today, is planned by the current user, has individual
            // origin, and copies the check, recurrence, header-collection, SKU, visibility and
            // questionnaire settings from the template.
            SecondaryPlacement template = templates.get(0);
            SecondaryPlacement secondaryPlacement = new SecondaryPlacement();
            secondaryPlacement.setValidFrom(SfaDate.getToday());
            secondaryPlacement.setState(EntityState.Active);
            secondaryPlacement.setPlannedBy(User.getCurrent());
            secondaryPlacement.setOrigin(SecondaryPlacementOrigin.INDIVIDUAL);
            secondaryPlacement.setCreateDatetime(new Date());
            secondaryPlacement.setIsCheckMandatory(template.getIsCheckMandatory());
            secondaryPlacement.setRecurrenceMode(template.getRecurrenceMode());
            secondaryPlacement.setCollectHeaderIsNew(template.getCollectHeaderIsNew());
            secondaryPlacement.setCollectHeaderCategory(template.getCollectHeaderCategory());
            secondaryPlacement.setCollectHeaderSize(template.getCollectHeaderSize());
            secondaryPlacement.setCollectHeaderStatus(template.getCollectHeaderStatus());
            secondaryPlacement.setCollectHeaderLocation(template.getCollectHeaderLocation());
            secondaryPlacement.setCollectHeaderPhoto(template.getCollectHeaderPhoto());
            secondaryPlacement.setCollectSkus(template.getCollectSkus());
            secondaryPlacement.setIsVisibleInActivityIfCheckDone(template.getIsVisibleInActivityIfCheckDone());
            secondaryPlacement.setComment("");
            secondaryPlacement.setName("");
            // A fresh scope id links the placement to the area record saved below.
            secondaryPlacement.setAreaScopesId(UUID.randomUUID());
            secondaryPlacement.setInstanceQuestionnaireId(template.getInstanceQuestionnaireId());

            // orgUnitSetMember
            OrgUnitSetMember orgUnitSetMember = new OrgUnitSetMember();
            // Ties the new scope id to the activity's area, so the placement's area scope is this
            // area.
            orgUnitSetMember.updateProperties(secondaryPlacement.getAreaScopesId(), _realizationActivity.getActivitySfa().getAreaId());
            orgUnitSetMember.save();

            // customerScopeDefinition
            CustomerScopeDefinition customerScopeDefinition = new CustomerScopeDefinition();
            // Limits the placement's customer scope to the activity's customer, keyed by the new
            // placement's id and server type.
            customerScopeDefinition.updateProperties(false, secondaryPlacement.getId(), secondaryPlacement.getServerType(), _realizationActivity.getActivitySfa().getCustomerId(), null, null, null, null, null, null, false, null, null, null);
            customerScopeDefinition.save();

            // The placement is saved after its area and customer scope records.
            secondaryPlacement.save();

            // instance
            SecondaryPlacementInstance secondaryPlacementInstance = new SecondaryPlacementInstance(_realizationActivity.getActivitySfa(), secondaryPlacement);
            // The instance is marked new and set checked-and-valid before saving, then opened in
            // the detail screen like a checked row.
            secondaryPlacementInstance.setIsNew(true);
            secondaryPlacementInstance.setIsCheckedAndValid();
            secondaryPlacementInstance.save();

            startActivity(new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                    .setContext(getContext()).setActivitySfa(_realizationActivity.getActivitySfa())
                    .setSecondaryPlacementInstance(secondaryPlacementInstance).build());
        } else {
            // otevrit dialog s vyberem sablony
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            NewSecondaryPlacementDialogFragment dialog = new NewSecondaryPlacementDialogFragment();
            dialog.setArguments(new NewSecondaryPlacementDialogFragment.Args(this._realizationActivity.getActivitySfa().getId()).asBundle());
            dialog.show(ft, "dialog");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returning from a detail screen may have changed checks, so the host recomputes the last
        // step the user may reach.
        if (getActivity() instanceof IRealizationActivity)
        {
            ((IRealizationActivity) getActivity()).refreshLastAllowedStep();
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="IRealizationStep Interface">

    @Override
    public Fragment createFragment()
    {
        // The fragment itself is the step's content.
        return this;
    }

    @Override
    public String getTitle(Context context)
    {
        // Uses the step's name when a step is set, otherwise a generic title string.
        if (this._step != null)
        {
            return this._step.getName();
        }
        else
        {
            return context.getString(R.string.sp_menu);
        }
    }

    @Override
    public Integer getIcon()
    {
        return R.drawable.ic_cabinet_warning;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception
    {
        // Empty means the activity has no placements of the step's display type.
        return activitySfa.getSecondaryPlacements(args.displayItems()).size() == 0;
    }

    @Override
    public void save(IRealizationActivity realizationActivity)
    {
        // NOOP
    }

    /**
     * Counts the ERROR results of resultInternal and returns null if that list is null. For
     * example, one unchecked mandatory placement plus two unfinished questionnaires gives 2,
     * because the questionnaires add a single error.
     */
    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa)
    {
        ResultCollection resultCollection = this.resultInternal(activitySfa);
        List<Result> requiredResults = resultCollection.getResults(Result.ResultType.ERROR);
        return requiredResults == null ? null : requiredResults.size();
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa)
    {
        // A step that ignores duties returns no validation at all. _step is read without a null
        // check here, unlike getTitle and preventNextSteps.
        if (this._step.getIgnoreDuties())
        {
            return null;
        }
        return this.resultInternal(activitySfa);
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa)
    {
        // Blocks later steps only when the step is set to block until fulfilled and at least one
        // mandatory error remains. For example, a count of 0 or null lets the user continue.
        if ((this._step != null) && (this._step.getBlockUntilFulfillment()))
        {
            Integer number = this.getNumberOfMandatoryTask(activitySfa);

            if ((number != null) && (number > 0))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean canLeave()
    {
        return true;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="LoaderManager Events">

    @Override
    public Loader<EntityResult<SecondaryPlacementTupleCollection>> onCreateLoader(int id, Bundle args)
    {
        try
        {
            // The loader gets the activity id and the step's display type. Any failure is logged
            // and rethrown unchecked, because this callback cannot throw checked exceptions.
            return new SecondaryPlacementListLoader(this.getActivity(), ActivitySfa.class, this._realizationActivity.getActivitySfa().getId(), this.args.displayItems());
        }
        catch (Exception e)
        {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<SecondaryPlacementTupleCollection>> loader, EntityResult<SecondaryPlacementTupleCollection> data)
    {
        // Each loaded collection replaces the adapter's items.
        SecondaryPlacementTupleCollection entity = data.getEntity();
        _adapter.setItems(entity);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<SecondaryPlacementTupleCollection>> loader)
    {
    }

    // </editor-fold>
    private ResultCollection resultInternal(ActivitySfa activitySfa)
    {
        try
        {
            ResultCollection resultCollection = new ResultCollection();
            // Walks the same placement and instance pairs as the list, built from the activity and
            // the step's display type.
            for (SecondaryPlacementTuple secondaryPlacementTuple : new SecondaryPlacementTupleCollection(activitySfa, this.args.displayItems()))
            {
                // Error when the placement requires a check, is valid on the realization date, can
                // be checked, and has no instance yet. For example, a mandatory placement valid
                // today that was never checked yields one error naming it.
                if ((secondaryPlacementTuple.getSecondaryPlacement().getIsCheckMandatory() && secondaryPlacementTuple.getSecondaryPlacement().isValid(activitySfa.getRealizationDate())) && secondaryPlacementTuple.getSecondaryPlacementInstance() == null && secondaryPlacementTuple.canBeCheck())
                {
                    resultCollection.addError(SfaApp.getInstance().getString(R.string.required_secondary_placement_check_not_checked, secondaryPlacementTuple.getSecondaryPlacement().getName()));
                }

                // Once an instance exists, a null checked-and-valid flag counts as invalid, just
                // as false does.
                if (secondaryPlacementTuple.getSecondaryPlacementInstance() != null && (secondaryPlacementTuple.getSecondaryPlacementInstance().isCheckedAndValid() == null || !secondaryPlacementTuple.getSecondaryPlacementInstance().isCheckedAndValid()))
                    resultCollection.addError(SfaApp.getInstance().getString(R.string.secondary_placement_check_is_not_valid, secondaryPlacementTuple.getSecondaryPlacement().getName()));
            }

            // Collects the questionnaire uids of this activity's questionnaires that are in the
            // COMPLETED state.
            HashSet<UUID> mandatoryQuestionnaireUids = new HashSet<>();
            ActivityQuestionnaireFilter activityQuestionnaireFilter = new ActivityQuestionnaireFilter();
            activityQuestionnaireFilter.activityId = activitySfa.getId();
            activityQuestionnaireFilter.state = ActivityQuestionnaireCompletionState.COMPLETED;
            for (ActivityQuestionnaire activityQuestionnaire : this.getDao(ActivityQuestionnaire.class).getByFilter(activityQuestionnaireFilter))
            {
                mandatoryQuestionnaireUids.add(activityQuestionnaire.getQuestionnaireUid());
            }

            HashSet<UUID> secondaryPlacementQuestionnaires = new HashSet<>();
            // Gathers the questionnaire id of each instance's placement, skipping instances with
            // no placement and placements with no questionnaire; the set drops duplicates.
            for (SecondaryPlacementInstance secondaryPlacementInstance : activitySfa.getSecondaryPlacementInstances())
            {
                UUID uid = null;
                if (secondaryPlacementInstance.getSecondaryPlacement() != null)
                    uid = secondaryPlacementInstance.getSecondaryPlacement().getQuestionnaireId();

                if (uid != null)
                    secondaryPlacementQuestionnaires.add(uid);
            }

            // The count is passed both as the plural quantity and as the format argument. For
            // example, 3 selects the plural form and prints 3.
            int count = activitySfa.getUnfinishedQuestionnaireCount(mandatoryQuestionnaireUids, secondaryPlacementQuestionnaires);
            if (count > 0)
                resultCollection.addError(SfaApp.getContext().getResources().getQuantityString(R.plurals.unfinished_secondary_placement_questionnaire_error, count, count));

            return resultCollection;
        }
        catch (Exception e)
        {
            LogMessage.logException(e);

            // Any failure turns into a single error, so validation reports one blocking task
            // instead of passing.
            return new ResultCollection(new Result(Result.ResultType.ERROR, SfaApp.getResString(R.string.unknown_error)));
        }
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment confirmationDialogFragment, UUID id, Integer value)
    {
        // Ends the placement as of today by setting its valid-to date, then asks the adapter to
        // redraw.
        SecondaryPlacement secondaryPlacement = getDao(SecondaryPlacement.class).load(id);
        secondaryPlacement.setValidTo(SfaDate.getToday());
        secondaryPlacement.save();
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment confirmationDialogFragment, UUID id, Integer value)
    {

    }

    @Override
    public boolean canDisplay()
    {
        // This step is always shown.
        return true;
    }
}
