/*
 * Lists the business cases of the customer tied to one activity, showing for each whether it is
 * linked to that activity, and lets the user link, unlink, open or create cases. load() runs one
 * SQL query into a cursor and decides from the customer's relation whether new cases may be
 * created; clear() closes the cursor. Control never copies these values: its lambdas read the
 * cursor and the flag from the content Value each time they run, so whatever load() last stored is
 * what the list shows. Row actions create or toggle ActivityBusinessCase records, and the add
 * action saves a new case with its companion records before opening the editor.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ResponsiveListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.controls.text.cursor.NullAlternative;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.value.UncheckedValue;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DefaultOrgUnitForBusinessCase;
import cz.solmetro.sfa.entities.automax.BusinessCaseContractType;
import cz.solmetro.sfa.filters.BusinessCasePhaseFilter;
import cz.solmetro.sfa.filters.BusinessCaseTypeFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds the data for one activity's list: the activity id, the current result cursor and the flag
 * that shows or hides the add action.
 */
final class ActivityBusinessCaseListContent implements ControlContent {
    /**
     * Used twice in the query, once to limit the link join to this activity and once to find the
     * activity's customer, and again as the activity side of every link record the actions create.
     */
    private final UUID activityId;
    /**
     * Starts as an empty MatrixCursor with no columns, so the list and clear() have a real cursor
     * before load() has run.
     */
    private Cursor cursor;
    /**
     * Stays false until load() sets it, so the add action stays hidden or disabled if loading
     * never finishes.
     */
    private boolean isNewBusinessCaseAllowed;

    public ActivityBusinessCaseListContent(UUID activityId) {
        this.activityId = activityId;
        this.cursor = new MatrixCursor(new String[0]);
    }

    @Override
    public void load() throws Exception {
        // The inner joins keep only cases whose current phase and org unit rows exist; the left
        // join keeps cases that have no link to this activity, leaving activity_business_case_id
        // and its state null; the WHERE keeps active ('A') cases of the activity's customer; the
        // final sort on id gives a fixed order when creation time and closing date tie.
        String query =
                "SELECT" + "\n" +
                        "	BC.id AS id," + "\n" +
                        "	BC.name AS name," + "\n" +
                        "	BC.expected_closing_date AS expected_closing_date," + "\n" +
                        "	BC.closed_datetime AS closed_datetime," + "\n" +
                        "	BC.nominal_revenue AS nominal_revenue," + "\n" +
                        "	BCP.color AS phase_color," + "\n" +
                        "	BCP.phase_type AS phase_type," + "\n" +
                        "	BCP.name AS phase_name," + "\n" +
                        "	OU.is_for_current_user AS is_for_current_user," + "\n" +
                        "	OU.name AS org_unit_name," + "\n" +
                        "	ABC.id AS activity_business_case_id," + "\n" +
                        "	ABC.state AS activity_business_case_state" + "\n" +
                        "FROM" + "\n" +
                        "	tblBusinessCase BC" + "\n" +
                        "	JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id" + "\n" +
                        "	JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id" + "\n" +
                        "	LEFT JOIN tblActivityBusinessCase ABC ON ABC.business_case_id = BC.id AND ABC.activity_id = '" + activityId + "'" + "\n" +
                        "WHERE" + "\n" +
                        "	BC.customer_id IN (SELECT customer_id FROM tblActivitySfa WHERE id = '" + activityId + "')" + "\n" +
                        "	AND BC.state = 'A'" + "\n" +
                        "ORDER BY" + "\n" +
                        "	BC.created_datetime DESC," + "\n" +
                        "	BC.expected_closing_date," + "\n" +
                        "	BC.id";

        // Replaces the field, and the list supplier reads content.value().cursor on each call, so
        // it picks up this cursor with no other hand-off.
        cursor = DbAdapter.getInstance().getDb().getCursor(query, StatementBuilder.StatementType.SELECT);

        // Loads the activity again by id to reach its customer; the query above only joined the
        // activity through a subquery.
        ActivitySfa activitySfa = (ActivitySfa) SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
        Customer customer = activitySfa.getCustomer();
        // True only for the PROSPECT and CUSTOMER relations; any other relation hides the add
        // action, and a null relation id makes this line throw because equals is called on it.
        isNewBusinessCaseAllowed = (customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT)
                || (customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.CUSTOMER)));
    }

    @Override
    public void clear() throws Exception {
        // Closes whichever cursor is current, which is the empty initial one if load() never ran.
        cursor.close();
    }


    /**
     * Wraps the case list in AddNewEntityControl, so the same screen holds the list rows with
     * their two actions and the add action that builds a whole new case.
     */
    public static final class Control extends ControlWrap {
        public Control(Value<FragmentActivity> activity, Value<ActivityBusinessCaseListContent> content) {
            // The list item supplier returns -1, and each row is built from nested item controls:
            // name, a date chosen by phase type, org unit, phase name and nominal revenue, plus an
            // icon tinted by phase_color with gray01 as the fallback colour.
            super(
                    new AddNewEntityControl(
                            activity,
                            new cz.solmetro.amber.ui.base.controls.common.DataListControl(
                                    activity::value,
                                    () -> content.value().cursor,
                                    () -> -1,
                                    (item) -> {
                                        // Tap handler; it reads the row that the list has
                                        // positioned the cursor on.
                                        Cursor cursor = item.cursor();
                                        // The join copies is_for_current_user from tblOrgUnit; any
                                        // value but 1, for example 0, makes the tap do nothing, so
                                        // only those cases open in the editor.
                                        int isForCurrentUser = cursor.getInt(cursor.getColumnIndex("is_for_current_user"));
                                        if (isForCurrentUser != 1)
                                            return;

                                        // The id column holds the case UUID as text, which the
                                        // edit screen receives through its intent extra.
                                        activity.value().startActivity(new BusinessCaseEditActivity.ActivityIntent(activity.value(), UUID.fromString(cursor.getString(cursor.getColumnIndex("id")))).asIntent());
                                    },
                                    new StandardListItemControl(
                                            new EntityStateListItemControl(
                                                    new BusinessCaseActionBarListItemControl(
                                                            new DetailsListItemControl<>(
                                                                    new MainTextListItemControl<>(
                                                                            (cursor) -> cursor.getString(cursor.getColumnIndex("name"))
                                                                    ),
                                                                    new InfoRowListItemControl<>(
                                                                            new Alternative<>(
                                                                            (cursor) -> EnumUtils.valueToEnum(BusinessCasePhaseType.class, cursor.getString(cursor.getColumnIndex("phase_type"))) == BusinessCasePhaseType.IN_PROGRESS,
                                                                            new NullAlternative(
                                                                                    "expected_closing_date",
                                                                                    new DateString<>(
                                                                                            activity::value,
                                                                                            (c) -> new SfaDate(c.getLong(c.getColumnIndex("expected_closing_date"))).toDate()
                                                                                    )
                                                                            ),
                                                                            new NullAlternative(
                                                                                    "closed_datetime",
                                                                                    new DateString<>(
                                                                                            activity::value,
                                                                                            (c) -> DatabaseUtils.convertDate(c.getString(c.getColumnIndex("closed_datetime")))
                                                                                    )
                                                                            )
                                                                    ),
                                                                    (cursor) -> cursor.getString(cursor.getColumnIndex("org_unit_name"))
                                                            ),
                                                            new InfoRowListItemControl<>(
                                                                    (cursor) -> cursor.getString(cursor.getColumnIndex("phase_name")),
                                                                    new Money<>((cursor) -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue"))))
                                                            )
                                                            ),
                                                            new IterableOf<>(new ListItemControl[]{
                                                                    new VisibilitableListItemControl<>(
                                                                            new ResponsiveListItemControl<>(
                                                                                    new BusinessCaseActionListItemControl(
                                                                                            new ResourceText(activity::value, R.string.business_case_connect_action),
                                                                                            (c) -> ContextCompat.getColor(activity.value(), R.color.green02),
                                                                                            (c) -> ((c.isNull(c.getColumnIndex("activity_business_case_state"))) ? (false) : (c.getString(c.getColumnIndex("activity_business_case_state")).equals("A")))
                                                                                    ),
                                                                                    (cursor) -> {
                                                                                        // Connect action with three outcomes: no link row
                                                                                        // (null id from the left join) creates an active
                                                                                        // link, an existing inactive link is reactivated,
                                                                                        // and an already active link is left alone. The
                                                                                        // predicate beside it is true only when the state
                                                                                        // column is "A"; a null state counts as false.
                                                                                        if (cursor.isNull(cursor.getColumnIndex("activity_business_case_id"))) {
                                                                                            // A new link gets the row's case id, this activity's
                                                                                            // id, Active state and an empty description.
                                                                                            ActivityBusinessCase activityBusinessCase = new ActivityBusinessCase();
                                                                                            activityBusinessCase.setBusinessCaseId(UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))));
                                                                                            activityBusinessCase.setActivityId(content.value().activityId);
                                                                                            activityBusinessCase.setState(EntityState.Active);
                                                                                            activityBusinessCase.setDescription("");
                                                                                            activityBusinessCase.save();
                                                                                        } else {
                                                                                            // Reached only when a link row exists, so its state
                                                                                            // column is expected to hold a value here.
                                                                                            if (!cursor.getString(cursor.getColumnIndex("activity_business_case_state")).equals("A")) {
                                                                                                // The cursor carries only the link's id and state,
                                                                                                // so the full entity is loaded by id before its
                                                                                                // state is changed and saved.
                                                                                                ActivityBusinessCase activityBusinessCase = (ActivityBusinessCase) SfaApp.getInstance().getDao(ActivityBusinessCase.class).load(UUID.fromString(cursor.getString(cursor.getColumnIndex("activity_business_case_id"))));
                                                                                                activityBusinessCase.setState(EntityState.Active);
                                                                                                activityBusinessCase.save();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                            ),
                                                                            (c) -> c.getInt(c.getColumnIndex("is_for_current_user")) == 1
                                                                            ),
                                                                            new VisibilitableListItemControl<>(
                                                                                    new ResponsiveListItemControl<>(
                                                                                            new BusinessCaseActionListItemControl(
                                                                                                    new ResourceText(activity::value, R.string.business_case_do_not_connect_action),
                                                                                                    (c) -> ContextCompat.getColor(activity.value(), R.color.red01),
                                                                                                    (c) -> ((c.isNull(c.getColumnIndex("activity_business_case_state"))) ? (true) : (!c.getString(c.getColumnIndex("activity_business_case_state")).equals("A")))
                                                                                            ),
                                                                                            (cursor) -> {
                                                                                                // Unlink action: it only sets an existing active
                                                                                                // link to Inactive and never creates a row, so a
                                                                                                // case with no link stays unlinked. Its predicate is
                                                                                                // true when no active link exists, null state
                                                                                                // included, the reverse of the connect one. Both
                                                                                                // actions are shown only for rows whose
                                                                                                // is_for_current_user is 1.
                                                                                                if (!cursor.isNull(cursor.getColumnIndex("activity_business_case_id"))) {
                                                                                                    if (cursor.getString(cursor.getColumnIndex("activity_business_case_state")).equals("A")) {
                                                                                                        ActivityBusinessCase activityBusinessCase = (ActivityBusinessCase) SfaApp.getInstance().getDao(ActivityBusinessCase.class).load(UUID.fromString(cursor.getString(cursor.getColumnIndex("activity_business_case_id"))));
                                                                                                        activityBusinessCase.setState(EntityState.Inactive);
                                                                                                        activityBusinessCase.save();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                    ),
                                                                                    (c) -> c.getInt(c.getColumnIndex("is_for_current_user")) == 1
                                                                            )
                                                            })
                                                    ),
                                                    activity::value,
                                                    R.drawable.ic_handshake,
                                                    new CursorColor(
                                                            activity::value,
                                                            "phase_color",
                                                            R.color.gray01
                                                    )
                                            ),
                                            (c) -> new ColorDrawable(ContextCompat.getColor(activity.value(), R.color.white01))
                                    )
                            ),
                            new ControlState.EnabledHidden2(() -> content.value().isNewBusinessCaseAllowed),
                            (v) -> {
                                // One timestamp serves as both created and updated time, so the
                                // two are equal on a new case.
                                Date now = new Date();

                                // Only active case types are candidates; the first one returned
                                // becomes the new case's type.
                                BusinessCaseTypeFilter typeFilter = new BusinessCaseTypeFilter();
                                typeFilter.state = EntityState.Active;
                                List<BusinessCaseType> caseTypeIterable = SfaApp.getInstance().getDao(BusinessCaseType.class).getByFilter(typeFilter);

                                // Only active in-progress phases belonging to one of the current
                                // user's areas (their ids gathered by Mapped over
                                // AreasForCurrentUser) are candidates; the first one returned
                                // becomes the starting phase.
                                BusinessCasePhaseFilter phaseFilter = new BusinessCasePhaseFilter();
                                phaseFilter.state = EntityState.Active;
                                phaseFilter.phaseType = BusinessCasePhaseType.IN_PROGRESS;
                                phaseFilter.orgUnitIds = new ListOf<>(
                                        new Mapped<>(
                                                SfaEntity::getId,
                                                new AreasForCurrentUser()
                                        )
                                );
                                List<BusinessCasePhase> casePhaseIterable = SfaApp.getInstance().getDao(BusinessCasePhase.class).getByFilter(phaseFilter);

                                // The activity supplies the customer id for the new case.
                                ActivitySfa activitySfa = (ActivitySfa) SfaApp.getInstance().getDao(ActivitySfa.class).load(content.value().activityId);

                                // Both lists must be non-empty. For example, 3 types and 0 phases
                                // skip creation, log "3 types found. 0 phases found." and show the
                                // error dialog.
                                if (caseTypeIterable.size() > 0 && casePhaseIterable.size() > 0) {
                                    // Text fields start empty and amounts start at zero, so the
                                    // editor opened at the end begins from a blank case.
                                    BusinessCase businessCase = new BusinessCase();
                                    businessCase.setCode("");
                                    businessCase.setName("");
                                    businessCase.setDescription("");
                                    businessCase.setState(EntityState.Active);
                                    // Phase and probability come from the same first phase, so the
                                    // case starts with that phase's probability.
                                    businessCase.setCurrentPhaseId(casePhaseIterable.get(0).getId());
                                    businessCase.setProbability(casePhaseIterable.get(0).getProbability());
                                    // The revenue period starts and ends today.
                                    businessCase.setRevenueFromDate(SfaDate.getToday());
                                    businessCase.setRevenueToDate(SfaDate.getToday());
                                    businessCase.setNominalRevenue(SfaDecimal.ZERO);
                                    businessCase.setWeightedRevenue(SfaDecimal.ZERO);
                                    businessCase.setCustomerId(activitySfa.getCustomerId());
                                    // Must run after setCustomerId, because the default org unit
                                    // is looked up from the case's customer id; the result is read
                                    // at once through UncheckedValue.
                                    businessCase.setOrgUnitId(new UncheckedValue<>(new DefaultOrgUnitForBusinessCase(businessCase.getCustomerId())).value());
                                    businessCase.setCreatedById(User.getCurrentId());
                                    businessCase.setCreatedDatetime(now);
                                    businessCase.setUpdatedDatetime(now);
                                    businessCase.setTypeId(caseTypeIterable.get(0).getId());
                                    businessCase.setTotalSalesAmount(SfaDecimal.ZERO);
                                    businessCase.setLocation("");
                                    businessCase.setErpOrderNumber("");

                                    businessCase.setContractType(BusinessCaseContractType.NOT_SET);
                                    businessCase.setBuildingPlot("");
                                    // Saved before the records below, each of which points at the
                                    // case through businessCase.getId().
                                    businessCase.save();

                                    // An optimization record is saved for the new case with only
                                    // its case id set.
                                    BusinessCaseOptimization optimization = new BusinessCaseOptimization();
                                    optimization.setBusinessCaseId(businessCase.getId());
                                    optimization.save();


                                    // Records the starting phase and probability, valid from today
                                    // to a fixed far-future date, so the case's phase history
                                    // begins with its creation.
                                    BusinessCasePhaseChangeLog phaseChangeLog = new BusinessCasePhaseChangeLog();
                                    phaseChangeLog.setCode("");
                                    phaseChangeLog.setBusinessCaseId(businessCase.getId());
                                    phaseChangeLog.setPhaseId(businessCase.getCurrentPhaseId());
                                    phaseChangeLog.setProbability(businessCase.getProbability());
                                    phaseChangeLog.setValidFrom(SfaDate.getToday());
                                    phaseChangeLog.setValidTo(new SfaDate(9999, 11, 31));
                                    phaseChangeLog.setState(EntityState.Active);

                                    phaseChangeLog.save();


                                    // Links the new case to this activity, so after reload it
                                    // appears in this list as linked.
                                    ActivityBusinessCase activityBusinessCase = new ActivityBusinessCase();
                                    activityBusinessCase.setActivityId(content.value().activityId);
                                    activityBusinessCase.setBusinessCaseId(businessCase.getId());
                                    activityBusinessCase.setState(EntityState.Active);
                                    activityBusinessCase.setDescription("");
                                    activityBusinessCase.save();


                                    // Opens the editor on the saved case, where the empty name and
                                    // other blank fields can be filled in.
                                    activity.value().startActivity(new BusinessCaseEditActivity.ActivityIntent(activity.value(), businessCase.getId()).asIntent());
                                } else {
                                    // Logs how many types and phases were found, then tells the
                                    // user through a dialog that the case could not be created.
                                    LogMessage.logWarning("Unable to create a new business case, data not configured correctly. " + caseTypeIterable.size() + " types found. " + casePhaseIterable.size() + " phases found.");
                                    InformationDialog.newInstance(null, activity.value().getString(R.string.business_case), activity.value().getString(R.string.new_business_case_error), activity.value().getString(R.string.ok))
                                            .show(activity.value().getSupportFragmentManager(), "Error");
                                }
                            }
                    )
            );
        }
    }
}
