/*
 * Reads one business case and its related names from the local database into plain fields, and
 * builds a details screen whose fields show those values. load() runs a single joined SELECT for
 * the id held in the Value and copies every column into a field, turning nullable columns into
 * null and character codes into enums. The nested Control builds a DetailsControl of segments
 * whose lambdas read this content's fields through the content Value, so they show whatever the
 * last load() stored. Several segments are paired with callbacks that open edit dialogs for the
 * same id. The expected closing date is the only field that its own control writes back: it
 * updates the field and saves the BusinessCase entity.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableTextValueControl;
import cz.solmetro.amber.ui.base.controls.common.Field;
import cz.solmetro.amber.ui.base.controls.common.FieldsControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.TextValueControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.ui.base.controls.text.YesNo;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.CustomerDescriptionText;
import cz.solmetro.sfa.entities.PersonText;
import cz.solmetro.sfa.entities.automax.BusinessCaseContractType;
import cz.solmetro.sfa.entities.automax.IsBlueDivision;
import cz.solmetro.sfa.ui.businesscase.automax.BusinessCaseEditBlueDialog;
import cz.solmetro.sfa.ui.common.VisibilitableControl;

import java.util.Date;
import java.util.UUID;

public class BusinessCaseEditHeaderContent implements ControlContent
{
	/**
	 * Holds the business case id as a Value rather than a UUID, so it is read each time load()
	 * runs and can differ from the one given at construction; when it yields null, load() does
	 * nothing.
	 */
	private final Value<UUID> id;
	
	// content
	private String code;
	private String name;
	private String description;
	private String typeName;
	private String orgUnitName;
	private String customerName;
	private String customerAddressStreet;
	private String customerAddressLandRegistryNumber;
	private String customerAddressHouseNumber;
	private String customerAddressCity;
	private String createdByFirstName;
	private String createdByLastName;
	/**
	 * Created, updated and closed times are Date values converted from strings, while the revenue,
	 * closing, order and installation dates are SfaDate values built from numeric columns.
	 */
	private Date createdDatetime;
	private Date updatedDatetime;
	private Date closedDatetime;
	private String currentPhaseName;
	/**
	 * Decides which of the reason and probability fields the phase segment shows, by comparing
	 * against BusinessCasePhaseType.IN_PROGRESS.
	 */
	private BusinessCasePhaseType currentPhaseType;
	private String reasonName;
	private String contactFirstName;
	private String contactLastName;
	/**
	 * Kept as stored; the probability field divides it by 100 before formatting it as a percent,
	 * so 40 becomes 0.4 for TextUtils.formatPercent.
	 */
	private SfaDecimal probability;
	private SfaDecimal nominalRevenue;
	private SfaDecimal weightedRevenue;
	private SfaDate revenueFromDate;
	private SfaDate revenueToDate;
	private SfaDate expectedClosingDate;
	private SfaDecimal totalSalesAmount;
	private SfaDecimal totalNetProfit;
	private String location;
	
	// content - automax
	private String erpOrderNumber;
	private BusinessCaseContractType contractType;
	/**
	 * Three states: null when the column is null, otherwise true only for the integer 1.
	 */
	private Boolean buildingPermit;
	private SfaDecimal paymentAmount;
	private SfaDate expectedOrderDate;
	private SfaDate expectedInstallationDate;
	private String buildingPlot;
	
	/**
	 * Result of IsBusinessCaseEditable for this id, read by every EnabledDisabled2 state on the
	 * screen.
	 */
	private boolean isEditable;
	
	
	/**
	 * Only stores the id Value; no query runs until load() is called.
	 */
	public BusinessCaseEditHeaderContent(Value<UUID> id)
	{
		this.id = id;
	}
	
	
	/**
	 * Fills every field from the single row whose id matches, replacing values from any earlier
	 * load.
	 */
	@Override
	public void load() throws Exception
	{
		// With no id there is nothing to query, so all fields keep their previous values, which
		// are null or false before the first load.
		if(id.value() == null)
			return;
		
		// The inner joins need matching type, phase, customer, org unit and creator rows for the
		// case to be returned at all; contact and result reason are left joined, so their names
		// come back null when the case has none. The id is placed inside quotes as a string
		// literal compared with BC.id.
		String query =	"SELECT\n" +
						"\tBC.id AS id,\n" +
						"\tBC.code AS code,\n" +
						"\tBC.name AS name,\n" +
						"\tBC.description AS description,\n" +
						"\tBC.type_id AS type_id,\n" +
						"\tBC.crucial_contact_id AS crucial_contact_id,\n" +
						"\tBC.current_phase_id AS current_phase_id,\n" +
						"\tBC.result_reason_id AS result_reason_id,\n" +
						"\tBC.probability AS probability,\n" +
						"\tBC.nominal_revenue AS nominal_revenue,\n" +
						"\tBC.weighted_revenue AS weighted_revenue,\n" +
						"\tBC.revenue_from_date AS revenue_from_date,\n" +
						"\tBC.revenue_to_date AS revenue_to_date,\n" +
						"\tBC.created_datetime AS created_datetime,\n" +
						"\tBC.expected_closing_date AS expected_closing_date,\n" +
						"\tBC.updated_datetime AS updated_datetime,\n" +
						"\tBC.closed_datetime AS closed_datetime,\n" +
						"\tBCT.name AS type_name,\n" +
						"\tBCP.name AS current_phase_name,\n" +
						"\tBCP.color AS current_phase_color,\n" +
						"\tBCP.phase_type AS current_phase_type,\n" +
						"\tC.name AS customer_name,\n" +
						"\tC.street AS customer_address_street,\n" +
						"\tC.address_land_registry_number AS customer_address_land_registry_number,\n" +
						"\tC.address_house_number AS customer_address_house_number,\n" +
						"\tC.city AS customer_address_city,\n" +
						"\tOU.name AS org_unit_name,\n" +
						"\tU.first_name AS created_by_first_name,\n" +
						"\tU.last_name AS created_by_last_name,\n" +
						"\tCT.first_name AS contact_first_name,\n" +
						"\tCT.last_name AS contact_last_name,\n" +
						"\tARR.name AS reason_name\n" +
						"\t, BC.total_sales_amount AS total_sales_amount,\n" +
						"\tBC.total_net_profit AS total_net_profit,\n" +
						"\tBC.location AS location,\n" +
						"\tBC.erp_order_number AS erp_order_number,\n" +
						"\tBC.contract_type AS contract_type,\n" +
						"\tBC.building_permit AS building_permit,\n" +
						"\tBC.payment_amount AS payment_amount,\n" +
						"\tBC.expected_order_date AS expected_order_date,\n" +
						"\tBC.expected_installation_date AS expected_installation_date,\n" +
						"\tBC.building_plot AS building_plot\n" +
						"FROM\n" +
						"\ttblBusinessCase BC\n" +
						"\tJOIN tblBusinessCaseType BCT ON BCT.id = BC.type_id\n" +
						"\tJOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" +
						"\tJOIN tblCustomer C ON C.id = BC.customer_id\n" +
						"\tJOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" +
						"\tJOIN tblUser U ON U.id = BC.created_by_id\n" +
						"\tLEFT JOIN tblCustomerContact CT ON CT.id = BC.crucial_contact_id\n" +
					    "\tLEFT JOIN tblAcquisitionResultReason ARR ON ARR.id = BC.result_reason_id\n" +
						"WHERE\n" +
						"\tBC.id = '" + id.value() + "'";
		
		// The supplier lambda hands the built query to CursorValue; try-with-resources closes the
		// cursor once every field has been copied, including when a read throws.
		try(Cursor cursor = new CursorValue(() -> query).value())
		{
			// Positions the cursor on the first row of the result; the reads below all take their
			// values from that row.
			cursor.moveToFirst();
			
			code = cursor.getString(cursor.getColumnIndex("code"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			description = cursor.getString(cursor.getColumnIndex("description"));
			// Decimal columns are read as strings and wrapped in SfaDecimal, so the stored textual
			// form is passed on unchanged.
			probability = new SfaDecimal(cursor.getString(cursor.getColumnIndex("probability")));
			nominalRevenue = new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue")));
			weightedRevenue = new SfaDecimal(cursor.getString(cursor.getColumnIndex("weighted_revenue")));
			// These two dates are stored as numbers and passed to SfaDate as longs, unlike the
			// created and updated times below, which are strings parsed by
			// DatabaseUtils.convertDate.
			revenueFromDate = new SfaDate(cursor.getLong(cursor.getColumnIndex("revenue_from_date")));
			revenueToDate = new SfaDate(cursor.getLong(cursor.getColumnIndex("revenue_to_date")));
			createdDatetime = DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("created_datetime")));
			// Nullable columns follow one pattern: isNull yields a null field, and the screen's
			// lambdas test for that null and show an empty string or leave the control empty.
			expectedClosingDate = cursor.isNull(cursor.getColumnIndex("expected_closing_date")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_closing_date")));
			updatedDatetime = DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("updated_datetime")));
			// When the column is null the closed-date field on screen shows an empty string.
			closedDatetime = cursor.isNull(cursor.getColumnIndex("closed_datetime")) ? null : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("closed_datetime")));
			currentPhaseName = cursor.getString(cursor.getColumnIndex("current_phase_name"));
			// The phase type is stored as text whose first character is the enum's code;
			// EnumUtils.valueToEnum maps that character to a BusinessCasePhaseType.
			currentPhaseType = EnumUtils.valueToEnum(BusinessCasePhaseType.class, cursor.getString(cursor.getColumnIndex("current_phase_type")).charAt(0));
			customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
			customerAddressStreet = cursor.getString(cursor.getColumnIndex("customer_address_street"));
			customerAddressLandRegistryNumber = cursor.getString(cursor.getColumnIndex("customer_address_land_registry_number"));
			customerAddressHouseNumber = cursor.getString(cursor.getColumnIndex("customer_address_house_number"));
			customerAddressCity = cursor.getString(cursor.getColumnIndex("customer_address_city"));
			orgUnitName = cursor.getString(cursor.getColumnIndex("org_unit_name"));
			createdByFirstName = cursor.getString(cursor.getColumnIndex("created_by_first_name"));
			createdByLastName = cursor.getString(cursor.getColumnIndex("created_by_last_name"));
			typeName = cursor.getString(cursor.getColumnIndex("type_name"));
			contactFirstName = cursor.getString(cursor.getColumnIndex("contact_first_name"));
			contactLastName = cursor.getString(cursor.getColumnIndex("contact_last_name"));
			reasonName = cursor.getString(cursor.getColumnIndex("reason_name"));
			// Runs a separate check for the same id inside the open cursor block, so the result
			// matches the row just read.
			isEditable = new IsBusinessCaseEditable().apply(id.value());
			totalSalesAmount = new SfaDecimal(cursor.getString(cursor.getColumnIndex("total_sales_amount")));
			// Net profit may be null and is shown as an empty string then, whereas the total sales
			// amount is always wrapped in an SfaDecimal.
			totalNetProfit = cursor.isNull(cursor.getColumnIndex("total_net_profit")) ? null : new SfaDecimal(cursor.getString(cursor.getColumnIndex("total_net_profit")));
			location = cursor.getString(cursor.getColumnIndex("location"));
			
			erpOrderNumber = cursor.getString(cursor.getColumnIndex("erp_order_number"));
			// Contract type uses the same one-character code mapping as the phase type; the screen
			// shows it through contractType.getName().
			contractType = EnumUtils.valueToEnum(BusinessCaseContractType.class, cursor.getString(cursor.getColumnIndex("contract_type")).charAt(0));
			paymentAmount = cursor.isNull(cursor.getColumnIndex("payment_amount")) ? null : new SfaDecimal(cursor.getString(cursor.getColumnIndex("payment_amount")));
			// Maps the integer flag: 1 gives true, 0 or any other non-null value gives false, and
			// NULL gives null, which the screen shows as an empty string.
			buildingPermit = cursor.isNull(cursor.getColumnIndex("building_permit")) ? null : cursor.getInt(cursor.getColumnIndex("building_permit")) == 1;
			// Both planned dates are optional; the screen converts them with toDate() only after
			// checking for null.
			expectedOrderDate = cursor.isNull(cursor.getColumnIndex("expected_order_date")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_order_date")));
			expectedInstallationDate = cursor.isNull(cursor.getColumnIndex("expected_installation_date")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_installation_date")));
			// The last of the fields read from the single row; the cursor closes when this block
			// ends.
			buildingPlot = cursor.getString(cursor.getColumnIndex("building_plot"));
		}
		
	}
	
	
	/**
	 * Leaves every loaded field in place, so the screen keeps showing the last loaded values.
	 */
	@Override
	public void clear() throws Exception
	{
	}

	
	/**
	 * Wraps a DetailsControl built from the segments returned by createControls, all reading the
	 * same content Value.
	 */
	public static final class Control extends ControlWrap
	{
		/**
		 * Both activity and content are passed as Values, so the controls read the current
		 * activity and content whenever their lambdas run rather than at construction.
		 */
		public Control(Value<AppCompatActivity> activity, Value<BusinessCaseEditHeaderContent> content)
		{
			super(new DetailsControl(activity::value, createControls(activity, content)));
		}
		
		/**
		 * Builds the segments in display order: code and customer; the basic fields, which open
		 * the basic dialog; the phase fields, which open the phase dialog; revenue and dates;
		 * total sales; and the blue fields, which open the blue dialog. Fields that take an
		 * EnabledDisabled2 state follow isEditable, and optional values are turned into empty
		 * strings before formatting. The contact name's parts are replaced by empty strings when
		 * null before PersonText joins them.
		 */
		private static cz.solmetro.amber.ui.base.controls.Control[] createControls(Value<AppCompatActivity> activity, Value<BusinessCaseEditHeaderContent> content)
		{
			return new cz.solmetro.amber.ui.base.controls.Control[]
			{
				new SegmentControl
				(
					activity::value,
					new cz.solmetro.amber.ui.base.controls.Control[]
					{
						new FieldsControl
						(
							activity::value,
							new Field[]
							{
								new StandardField(activity::value, R.string.code, () -> content.value().code),
								new StandardField(activity::value, R.string.customer, new CustomerDescriptionText(() -> content.value().customerName, () ->content.value().customerAddressStreet, () -> content.value().customerAddressLandRegistryNumber, () -> content.value().customerAddressHouseNumber, () -> content.value().customerAddressCity))
							}
						)
					}
				),
				new ResponsiveControl
				(
					new SegmentControl
					(
						activity::value,
						new cz.solmetro.amber.ui.base.controls.Control[]
						{
							new FieldsControl
							(
								activity::value,
								new Field[]
								{
									new StandardField
									(
										activity::value,
										R.string.owner,
										new EditableTextValueControl(activity::value, () -> content.value().orgUnitName, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
									),
									new StandardField
									(
										activity::value,
										R.string.name,
										new EditableTextValueControl(activity::value, () -> content.value().name, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
									),
									new StandardField
									(
										activity::value,
										R.string.type,
										new EditableTextValueControl(activity::value, () -> content.value().typeName, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
									),
									new StandardField
									(
										activity::value,
										R.string.crucial_contact,
										new EditableTextValueControl(activity::value, new PersonText(() -> content.value().contactFirstName == null ? "" : content.value().contactFirstName, () -> content.value().contactLastName == null ? "" : content.value().contactLastName), new ControlState.EnabledDisabled2(() -> content.value().isEditable))
									),
									new StandardField
									(
										activity::value,
										R.string.description,
										new EditableTextValueControl(activity::value, () -> content.value().description, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
									)
								}
							)
						}
					),
					(Void v) ->
					{
						// Runs as the basic segment's callback and builds a fresh dialog each
						// time.
						BusinessCaseEditBasicDialog dialog = new BusinessCaseEditBasicDialog();
						// The dialog gets only the case id, packed into its argument bundle by
						// Args, and must reload whatever it edits from that id.
						dialog.setArguments(new BusinessCaseEditBasicDialog.Args(content.value().id.value()).asBundle());
						// Shows the dialog on the activity's support fragment manager under a
						// fixed tag.
						dialog.show(activity.value().getSupportFragmentManager(), "BusinessCaseEditBasicFragment");
					}
				),
				new ResponsiveControl
				(
					new SegmentControl
					(
						activity::value,
						new cz.solmetro.amber.ui.base.controls.Control[]
						{
							new FieldsControl
							(
								activity::value,
								new Field[]
								{
									new StandardField
									(
										activity::value,
										R.string.current_phase,
										new EditableTextValueControl(activity::value, () -> content.value().currentPhaseName, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
									),
									new StandardField
									(
										activity::value,
										R.string.reason,
										new EditableTextValueControl(activity::value, () -> content.value().reasonName, new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
										new ControlState.EnabledHidden2(() -> content.value().currentPhaseType != BusinessCasePhaseType.IN_PROGRESS)
									),
									new StandardField
									(
										activity::value,
										R.string.probability,
										new EditableTextValueControl(activity::value, () -> TextUtils.formatPercent(content.value().probability == null ? null : content.value().probability.divide(100)), new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
										new ControlState.EnabledHidden2(() -> content.value().currentPhaseType == BusinessCasePhaseType.IN_PROGRESS)
									)
								}
							)
						}
					),
					(Void v) ->
					{
						// Opens the phase dialog for the same id. In this segment the reason
						// field's hidden state is true when the phase is not IN_PROGRESS and the
						// probability field's is true when it is, so the two conditions are always
						// opposite: an in-progress case gets one, and a case in any other phase
						// type gets the other.
						BusinessCaseEditPhaseDialog dialog = new BusinessCaseEditPhaseDialog();
						// Passes only the id, the same way as the basic dialog.
						dialog.setArguments(new BusinessCaseEditPhaseDialog.Args(content.value().id.value()).asBundle());
						// The tag string matches the dialog's class name, unlike the basic
						// dialog's tag.
						dialog.show(activity.value().getSupportFragmentManager(), "BusinessCaseEditPhaseDialog");
					}
				),
				new SegmentControl
				(
					activity::value,
					new cz.solmetro.amber.ui.base.controls.Control[]
					{
						new FieldsControl
						(
							activity::value,
							new Field[]
							{
								new StandardField
								(
									activity::value,
									R.string.nominal_revenue,
									() -> TextUtils.formatPriceWithCurrency(content.value().nominalRevenue)
								),
								new StandardField
								(
									activity::value,
									R.string.weighted_revenue,
									() -> TextUtils.formatPriceWithCurrency(content.value().weightedRevenue)
								),
								new StandardField
								(
									activity::value,
									R.string.revenue_period,
									() -> new SfaDateRangeString<>(activity::value, (BusinessCaseEditHeaderContent header) -> header.revenueFromDate, (BusinessCaseEditHeaderContent header) -> header.revenueToDate).apply(content.value())
								),
								new StandardField
								(
									activity::value,
									R.string.created_by,
									new PersonText(() -> content.value().createdByFirstName, () -> content.value().createdByLastName)
								),
								new StandardField
								(
									activity::value,
									R.string.created_date,
									() -> new DateString<>(activity::value, (BusinessCaseEditHeaderContent header) -> header.createdDatetime).apply(content.value())
								),
								new StandardField
								(
									activity::value,
									R.string.expected_closing_date,
									new SfaDateEditControl
									(
										activity::value,
										() -> content.value().expectedClosingDate,
										(SfaDate date) ->
										{
											// Stores the picked date in the content first, so the
											// control reads the new value back from the content
											// without a reload.
											content.value().expectedClosingDate = date;
											// Loads the current entity by id through the app's
											// DAO, so only the closing and updated dates change on
											// the saved entity.
											BusinessCase bc = SfaApp.getInstance().getDao(BusinessCase.class).load(content.value().id.value());
											// Copies from the content field just set, so the saved
											// value is the picked date.
											bc.setExpectedClosingDate(content.value().expectedClosingDate);
											// Stamps the entity with the current time; the
											// header's own updatedDatetime keeps its loaded value
											// until load() runs again.
											bc.setUpdatedDatetime(new Date());
											// Writes the entity straight from the control's
											// callback, with no confirmation step.
											bc.save();
										}
									),
									new ControlState.EnabledDisabled2(() -> content.value().isEditable)
								),
								new StandardField
								(
									activity::value,
									R.string.updated_date,
									() -> new DateString<>(activity::value, (BusinessCaseEditHeaderContent header) -> header.updatedDatetime).apply(content.value())
								),
								new StandardField
								(
									activity::value,
									R.string.closed_date,
									() -> content.value().closedDatetime == null ? "" : new DateString<>(activity::value, (BusinessCaseEditHeaderContent header) -> header.closedDatetime).apply(content.value())
								)
							}
						)
					}
				),
				new SegmentControl
				(
					activity::value,
					new cz.solmetro.amber.ui.base.controls.Control[]
					{
						new FieldsControl
						(
							activity::value,
							new Field[]
							{
								new StandardField(activity::value, R.string.total_sales_amount, new TextValueControl(activity::value, () -> TextUtils.formatDecimal(content.value().totalSalesAmount)))
							}
						)
					}
				),
				new VisibilitableControl
				(
					activity::value,
					new ResponsiveControl
					(
						new SegmentControl
						(
							activity::value,
							new cz.solmetro.amber.ui.base.controls.Control[]
							{
								new FieldsControl
								(
									activity::value,
									new Field[]
									{
										new StandardField
										(
											activity::value,
											R.string.erp_order_number,
											new EditableTextValueControl(activity::value, () -> content.value().erpOrderNumber, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
										),
										new StandardField
										(
											activity::value,
											R.string.location_place,
											new EditableTextValueControl(activity::value, () -> content.value().location, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
										),
										new StandardField
										(
											activity::value,
											R.string.contract_type,
											new EditableTextValueControl(activity::value, () -> content.value().contractType.getName(), new ControlState.EnabledDisabled2(() -> content.value().isEditable))
										),
										new StandardField
										(
											activity::value,
											R.string.building_permit,
											new EditableTextValueControl
											(
												activity::value,
												() -> content.value().buildingPermit == null ? "" : new YesNo(activity::value, () -> content.value().buildingPermit).asString(),
												new ControlState.EnabledDisabled2(() -> content.value().isEditable)
											)
										),
										new StandardField(
											activity::value,
											R.string.building_plot,
											new EditableTextValueControl(activity::value, () -> content.value().buildingPlot, new ControlState.EnabledDisabled2(() -> content.value().isEditable))
										),
										new StandardField
										(
											activity::value,
											R.string.payment_amount,
											new EditableTextValueControl
											(
												activity::value,
												() -> content.value().paymentAmount == null ? "" : TextUtils.formatPriceWithCurrency(content.value().paymentAmount),
												new ControlState.EnabledDisabled2(() -> content.value().isEditable)
											)
										),
										new StandardField
										(
											activity::value,
											R.string.total_net_profit,
											new TextValueControl
											(
												activity::value,
												() -> content.value().totalNetProfit == null ? "" : TextUtils.formatPriceWithCurrency(content.value().totalNetProfit)
											)
										),
										new StandardField
										(
											activity::value,
											R.string.expected_order_date,
											new EditableTextValueControl
											(
												activity::value,
												() -> content.value().expectedOrderDate == null ? "" : new DateString<>(activity::value, (BusinessCaseEditHeaderContent header) -> header.expectedOrderDate.toDate()).apply(content.value()),
												new ControlState.EnabledDisabled2(() -> content.value().isEditable)
											)
										),
										new StandardField(
											activity::value,
											R.string.expected_installation_date,
											new EditableTextValueControl(activity::value, () -> content.value().expectedInstallationDate == null ? "" : new DateString<>(activity::value, (BusinessCaseEditHeaderContent header) -> header.expectedInstallationDate.toDate()).apply(content.value()), new ControlState.EnabledDisabled2(() -> content.value().isEditable))
										)
									}
								)
							}
						),
						(Void v) ->
						{
							// Opens the blue dialog for the same id. The whole segment, with this
							// callback, is passed together with a new IsBlueDivision instance to
							// VisibilitableControl.
							BusinessCaseEditBlueDialog fragment = new BusinessCaseEditBlueDialog();
							// Passes only the id in the argument bundle, as the other dialogs do.
							fragment.setArguments(new BusinessCaseEditBlueDialog.Args(content.value().id.value()).asBundle());
							// Shows the dialog under a tag equal to its class name.
							fragment.show(activity.value().getSupportFragmentManager(), "BusinessCaseEditBlueDialog");
						}
					),
					new IsBlueDivision()
				)
			};
		}
	}
}
