/*
 * Shows a customer's active business cases as a tappable list and lets the user create a new one.
 * load runs a SQL join over business cases, their current phase and org unit into a cursor, and
 * decides from the customer's relation whether creation is allowed; clear closes that cursor. The
 * nested Control reads both through a Value supplier at call time, so it renders whatever the last
 * load produced. It opens the edit screen for a tapped row. Its add action saves a new business
 * case, an optimization record and a phase change log, then opens the case for editing.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.controls.text.cursor.NullAlternative;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.value.UncheckedValue;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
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
 * Holds the loaded state that the Control reads; the cursor has no rows until load runs, and clear
 * releases it.
 */
final class CustomerBusinessCaseListContent
        implements ControlContent
{
    /**
     * Set only in load from the customer's relation and false before that; it is read by the add
     * control's state supplier.
     */
    private boolean isNewBusinessCaseAllowed;
    private final UUID customerId;
    /**
     * Starts as an empty MatrixCursor with no columns so the list can be drawn before load; load
     * swaps in the query result and clear closes whichever cursor is current.
     */
    private Cursor cursor;

    public CustomerBusinessCaseListContent(UUID customerId)
    {
        this.customerId = customerId;
        this.cursor = new MatrixCursor(new String[] {});
    }

    @Override
    public void load()
            throws Exception
    {
        // The inner joins drop any case whose current phase or org unit row is missing. Only this
        // customer's rows with state 'A' are kept, newest created first, then by expected closing
        // date and id for a stable order. The column aliases are the names the Control's lambdas
        // look up with getColumnIndex.
        String sql = "SELECT\n"
                + "\tBC.id AS id,\n"
                + "\tBC.name AS name,\n"
                + "\tBC.expected_closing_date AS expected_closing_date,\n"
                + "\tBC.closed_datetime AS closed_datetime,\n"
                + "\tBC.nominal_revenue AS nominal_revenue,\n"
                + "\tBCP.color AS phase_color,\n"
                + "\tBCP.phase_type AS phase_type,\n"
                + "\tBCP.name AS phase_name,\n"
                + "\tOU.is_for_current_user AS is_for_current_user,\n"
                + "\tOU.name AS org_unit_name\n"
                + "FROM\n"
                + "\ttblBusinessCase BC\n"
                + "\tJOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n"
                + "\tJOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n"
                + "WHERE\n"
                + "\tBC.customer_id = '" + this.customerId + "'\n"
                + "\tAND BC.state = 'A'\n"
                + "ORDER BY\n"
                + "\tBC.created_datetime DESC,\n"
                + "\tBC.expected_closing_date,\n"
                + "\tBC.id";

        // Replaces the field; the Control picks up the new cursor on its next read because it
        // fetches it through a supplier.
        this.cursor = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);

        Customer customer = (Customer) SfaApp.getInstance().getDao(Customer.class)
                              .load(this.customerId);
        // Creation is allowed only for the PROSPECT or CUSTOMER relation; any other relation
        // reports false to the add control.
        this.isNewBusinessCaseAllowed = customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT) || customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.CUSTOMER);
    }

    @Override
    public void clear()
            throws Exception
    {
        // Closes the current cursor, which is still the initial empty one if load never succeeded.
        this.cursor.close();
    }

    /**
     * Wraps a DataListControl in AddNewEntityControl; the list's cursor, the add action's state
     * and the customer id all come from contentValue when used, not at construction.
     */
    public static final class Control
            extends cz.solmetro.amber.ui.base.controls.common.ControlWrap
    {
        public Control(Value<FragmentActivity> activityValue,
                Value<CustomerBusinessCaseListContent> contentValue)
        {
            // Each row shows the case name. One info row holds the org unit name and either the
            // expected closing date (phase type IN_PROGRESS) or the closed datetime. A second info
            // row holds the phase name and nominal revenue. The handshake icon is colored by
            // CursorColor from phase_color and R.color.gray01.
            super(new AddNewEntityControl(activityValue,
                        new DataListControl(activityValue::value,
                                () -> contentValue.value().cursor,
                                () -> -1,
                                item ->
                                {
                                    // Rows whose is_for_current_user value is anything other than
                                    // 1 ignore the tap, so only those cases open in the editor.
                                    Cursor cursor = item.cursor();
                                    if (cursor.getInt(cursor.getColumnIndex("is_for_current_user")) != 1)
                                    {
                                        return;
                                    }
                                    activityValue.value().startActivity(
                                            new BusinessCaseEditActivity.ActivityIntent(activityValue.value(),
                                                    UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))))
                                            .asIntent());
                                },
                                new StandardListItemControl<>(
                                    new EntityStateListItemControl<>(
                                        new DetailsListItemControl<>(
                                            new MainTextListItemControl<>(cursor -> cursor.getString(cursor.getColumnIndex("name"))),
                                            new InfoRowListItemControl<>(
                                                new Alternative<>(
                                                    cursor -> EnumUtils.valueToEnum(BusinessCasePhaseType.class, cursor.getString(cursor.getColumnIndex("phase_type"))) == BusinessCasePhaseType.IN_PROGRESS,
                                                    new NullAlternative("expected_closing_date",
                                                        new DateString<>(activityValue::value, cursor -> new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_closing_date"))).toDate())),
                                                    new NullAlternative("closed_datetime",
                                                        new DateString<>(activityValue::value, cursor -> DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("closed_datetime")))))),
                                                cursor -> cursor.getString(cursor.getColumnIndex("org_unit_name"))),
                                            new InfoRowListItemControl<>(
                                                cursor -> cursor.getString(cursor.getColumnIndex("phase_name")),
                                                new Money<>(
                                                    cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue")))))),
                                        activityValue::value,
                                        R.drawable.ic_handshake,
                                        new CursorColor(activityValue::value, "phase_color", R.color.gray01)),
                                    cursor -> new ColorDrawable(ContextCompat.getColor(activityValue.value(), R.color.white01)))),
                    new ControlState.EnabledHidden2(() -> contentValue.value().isNewBusinessCaseAllowed),
                    view ->
                    {
                        // NEW ITEM

                        Date today = new Date();

                        //Get first business case type
                        BusinessCaseTypeFilter bcTypeFilter = new BusinessCaseTypeFilter();
                        // Only active types are fetched; the first one the DAO returns becomes the
                        // new case's type.
                        bcTypeFilter.state = EntityState.Active;
                        List<BusinessCaseType> bcTypes = SfaApp.getInstance().getDao(BusinessCaseType.class).getByFilter(bcTypeFilter);

                        //get first in-progress business case phase
                        BusinessCasePhaseFilter bcPhaseFilter = new BusinessCasePhaseFilter();
                        bcPhaseFilter.state = EntityState.Active;
                        // Only active in-progress phases are candidates; the first one returned
                        // becomes the starting phase.
                        bcPhaseFilter.phaseType = BusinessCasePhaseType.IN_PROGRESS;
                        // Phases are further limited to the ids of the org units in
                        // AreasForCurrentUser.
                        bcPhaseFilter.orgUnitIds = new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));
                        List<BusinessCasePhase> bcPhases = SfaApp.getInstance().getDao(BusinessCasePhase.class).getByFilter(bcPhaseFilter);

                        // Both lists need at least one entry; for example, 2 types but 0 phases
                        // skips creation, logs "2 types found. 0 phases found." and shows the
                        // error dialog.
                        if (bcTypes.size() > 0 && bcPhases.size() > 0) {
                            //prepare new business case
                            BusinessCase bc = new BusinessCase();

                            //required fields (defaults)
                            bc.setCode("");
                            // Empty strings, the active state and zero amounts serve as defaults
                            // for the required fields.
                            bc.setName("");
                            bc.setDescription("");
                            bc.setState(EntityState.Active);
                            // Phase and probability both come from the same first phase, and the
                            // change log below copies them from bc, so all three records agree.
                            bc.setCurrentPhaseId(bcPhases.get(0).getId());
                            bc.setProbability(bcPhases.get(0).getProbability());
                            bc.setRevenueFromDate(SfaDate.getToday());
                            bc.setRevenueToDate(SfaDate.getToday());
                            bc.setNominalRevenue(SfaDecimal.ZERO);
                            bc.setWeightedRevenue(SfaDecimal.ZERO);

                            //relation to other entities
                            bc.setCustomerId(contentValue.value().customerId);
                            // The org unit is derived from the customer through
                            // DefaultOrgUnitForBusinessCase.
                            bc.setOrgUnitId(new UncheckedValue<>(new DefaultOrgUnitForBusinessCase(bc.getCustomerId())).value());
                            bc.setCreatedById(User.getCurrentId());

                            // The same timestamp is used for both created and updated, so they
                            // start equal.
                            bc.setCreatedDatetime(today);
                            bc.setUpdatedDatetime(today);
                            bc.setTypeId(bcTypes.get(0).getId());

                            //AutoMax Customization fields
                            bc.setTotalSalesAmount(SfaDecimal.ZERO);
                            // The Automax fields get empty or NOT_SET defaults.
                            bc.setLocation("");
                            bc.setErpOrderNumber("");
                            bc.setContractType(BusinessCaseContractType.NOT_SET);
                            bc.setBuildingPlot("");

                            //Save
                            bc.save();

                            // prepare - BC Optimization
                            BusinessCaseOptimization optimization = new BusinessCaseOptimization();
                            // The optimization and the change log are created after bc.save() and
                            // reference bc.getId(), so both belong to the case just saved.
                            optimization.setBusinessCaseId(bc.getId());
                            optimization.save();

                            // prepare - BC Phase Changelog - change entry
                            BusinessCasePhaseChangeLog changeLog = new BusinessCasePhaseChangeLog();
                            changeLog.setCode("");
                            changeLog.setBusinessCaseId(bc.getId());
                            // The initial log entry records the starting phase and probability,
                            // valid from today.
                            changeLog.setPhaseId(bc.getCurrentPhaseId());
                            changeLog.setProbability(bc.getProbability());
                            changeLog.setValidFrom(SfaDate.getToday());
                            changeLog.setValidTo(new SfaDate(9999, 11, 31));
                            changeLog.setState(EntityState.Active);
                            changeLog.save();

                            //Open edit form
                            activityValue.value().startActivity(new BusinessCaseEditActivity.ActivityIntent(activityValue.value(), bc.getId()).asIntent());
                        } else {
                            //Show error message
                            LogMessage.logWarning("Unable to create a new business case, data not configured correctly. " + bcTypes.size() + " types found. " + bcPhases.size() + " phases found.");
                            // Reached only when types or phases are missing; the dialog uses the
                            // business_case and new_business_case_error strings.
                            InformationDialog.newInstance(null,
                                    activityValue.value().getString(R.string.business_case),
                                    activityValue.value().getString(R.string.new_business_case_error),
                                    activityValue.value().getString(R.string.ok))
                                    .show(activityValue.value().getSupportFragmentManager(), "Error");
                        }
                    }));
        }
    }
}
