/*
 * Maps one business case to a row of the tblBusinessCase table through ORMLite annotations and
 * also converts it to and from JSON. Each public setter reads the previous value, stores the new
 * one and passes both to requestUpload, which is inherited from UploadableEntity. updateFromJson
 * instead writes every field straight from a JSONObject. getJsonData wraps the current values in
 * the nested Json snapshot, and finishUpload clears the changed mark. Related records such as the
 * customer, phase, type or contact are held only as UUIDs and are resolved on demand through
 * getDao(...).load.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.automax.BusinessCaseContractType;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The table name and every column name come from constants in Fields, so the annotations and any
 * query code share one spelling. The JSON keys in updateFromJson are separate PascalCase literals,
 * so renaming a column does not rename its JSON key.
 */
@DatabaseTable(tableName = BusinessCase.Fields.TABLE_NAME)
public class BusinessCase extends UploadableEntity implements IJsonProvider {

	/**
	 * Java serialization uses this id to check that a stored or transferred instance matches this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * With canBeNull = false, ORMLite declares the column NOT NULL. The same applies to name,
	 * description, location, erpOrderNumber and buildingPlot, and updateFromJson reads each of
	 * these strings with the two-argument GetString.
	 */
	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String code;

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String name;

	@DatabaseField(columnName = Fields.DESCRIPTION, canBeNull = false)
	private String description;

	/**
	 * Stored through the SfaEnumType persister rather than ORMLite's default enum mapping;
	 * contractType uses the same persister.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState state;

	/**
	 * Only the phase UUID is stored here; getCurrentPhase turns it into a BusinessCasePhase each
	 * time it is called.
	 */
	@DatabaseField(columnName = Fields.CURRENT_PHASE_ID, canBeNull = false)
	private UUID currentPhaseId;

	/**
	 * Every SfaDecimal column goes through SfaDecimalType. Probability and the revenue and
	 * sales-amount columns are NOT NULL, while totalNetProfit and paymentAmount may be null.
	 */
	@DatabaseField(columnName = Fields.PROBABILITY, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal probability;

	/**
	 * Every SfaDate column goes through SfaDateType. The two revenue range dates are required,
	 * while the expected closing, order and installation dates are nullable.
	 */
	@DatabaseField(columnName = Fields.REVENUE_FROM_DATE, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate revenueFromDate;

	@DatabaseField(columnName = Fields.REVENUE_TO_DATE, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate revenueToDate;

	@DatabaseField(columnName = Fields.NOMINAL_REVENUE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal nominalRevenue;

	/**
	 * The value is stored exactly as given: nothing in this class derives it from nominalRevenue
	 * or probability, so changing either of those leaves this field untouched.
	 */
	@DatabaseField(columnName = Fields.WEIGHTED_REVENUE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal weightedRevenue;

	/**
	 * The only column here declared with index = true, which lets database lookups of business
	 * cases by customer id use an index.
	 */
	@DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false, index = true)
	private UUID customerId;

	@DatabaseField(columnName = Fields.ORG_UNIT_ID, canBeNull = false)
	private UUID orgUnitId;

	@DatabaseField(columnName = Fields.CREATED_BY_ID, canBeNull = false)
	private UUID createdById;

	/**
	 * The created, closed and updated timestamps are plain java.util.Date columns using ORMLite's
	 * built-in date handling, not SfaDateType.
	 */
	@DatabaseField(columnName = Fields.CREATED_DATETIME, canBeNull = false)
	private Date createdDatetime;

	@DatabaseField(columnName = Fields.EXPECTED_CLOSING_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate expectedClosingDate;

	/**
	 * The only nullable Date timestamp; updateFromJson reads it with the nullable flag set to
	 * true.
	 */
	@DatabaseField(columnName = Fields.CLOSED_DATETIME, canBeNull = true)
	private Date closedDatetime;

	@DatabaseField(columnName = Fields.UPDATED_DATETIME, canBeNull = false)
	private Date updatedDatetime;

	@DatabaseField(columnName = Fields.TYPE_ID, canBeNull = false)
	private UUID typeId;

	/**
	 * Nullable, so getResultReason can be called while this is still null and will pass that null
	 * on to load.
	 */
	@DatabaseField(columnName = Fields.RESULT_REASON_ID, canBeNull = true)
	private UUID resultReasonId;

	@DatabaseField(columnName = Fields.CRUCIAL_CONTACT_ID, canBeNull = true)
	private UUID crucialContactId;

	@DatabaseField(columnName = Fields.TOTAL_SALES_AMOUNT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal totalSalesAmount;

	@DatabaseField(columnName = Fields.TOTAL_NET_PROFIT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal totalNetProfit;

	@DatabaseField(columnName = Fields.LOCATION, canBeNull = false)
	private String location;

	@DatabaseField(columnName = Fields.ERP_ORDER_NUMBER, canBeNull = false)
	private String erpOrderNumber;

	@DatabaseField(columnName = Fields.CONTRACT_TYPE, canBeNull = false, persisterClass = SfaEnumType.class)
	private BusinessCaseContractType contractType;

	/**
	 * A boxed Boolean, so the nullable column can hold null besides true and false. Unboxing
	 * getBuildingPermit() into a primitive boolean throws NullPointerException when the value is
	 * null.
	 */
	@DatabaseField(columnName = Fields.BUILDING_PERMIT, canBeNull = true)
	private Boolean buildingPermit;

	@DatabaseField(columnName = Fields.PAYMENT_AMOUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal paymentAmount;

	@DatabaseField(columnName = Fields.EXPECTED_ORDER_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate expectedOrderDate;

	@DatabaseField(columnName = Fields.EXPECTED_INSTALLATION_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate expectedInstallationDate;

	@DatabaseField(columnName = Fields.BUILDING_PLOT, canBeNull = false)
	private String buildingPlot;

	public String getCode() {
		return this.code;
	}

	/**
	 * Every setter follows this order: the old value is read before the assignment, so
	 * requestUpload receives the previous and the new value. Reversing the first two lines would
	 * pass the new value twice.
	 */
	public void setCode(String code) {
		String oldCode = this.code;
		this.code = code;
		this.requestUpload(oldCode, code);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		this.requestUpload(oldName, name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		this.requestUpload(oldDescription, description);
	}

	public EntityState getState() {
		return state;
	}

	public void setState(EntityState state) {
		EntityState oldState = this.state;
		this.state = state;
		this.requestUpload(oldState, state);
	}

	public UUID getCurrentPhaseId() {
		return currentPhaseId;
	}

	/**
	 * Nothing is cached: each call asks the BusinessCasePhase DAO for the stored id, so after
	 * setCurrentPhaseId the next call loads the newly set phase. The cast expects that DAO to
	 * return BusinessCasePhase objects.
	 */
	public BusinessCasePhase getCurrentPhase() {
		return (BusinessCasePhase) this.getDao(BusinessCasePhase.class).load(currentPhaseId);
	}

	/**
	 * Only the id changes; the phase object itself is looked up later, by getCurrentPhase.
	 */
	public void setCurrentPhaseId(UUID currentPhase) {
		UUID oldCurrentPhaseId = this.currentPhaseId;
		this.currentPhaseId = currentPhase;
		this.requestUpload(oldCurrentPhaseId, currentPhase);
	}

	public SfaDecimal getProbability() {
		return this.probability;
	}

	public void setProbability(SfaDecimal probability) {
		SfaDecimal oldProbability = this.probability;
		this.probability = probability;
		this.requestUpload(oldProbability, probability);
	}

	public SfaDate getRevenueFromDate() {
		return revenueFromDate;
	}

	public void setRevenueFromDate(SfaDate revenueFromDate) {
		SfaDate oldRevenueFromDate = this.revenueFromDate;
		this.revenueFromDate = revenueFromDate;
		this.requestUpload(oldRevenueFromDate, revenueFromDate);
	}

	public SfaDate getRevenueToDate() {
		return revenueToDate;
	}

	public void setRevenueToDate(SfaDate revenueToDate) {
		SfaDate oldRevenueToDate = this.revenueToDate;
		this.revenueToDate = revenueToDate;
		this.requestUpload(oldRevenueToDate, revenueToDate);
	}

	public SfaDecimal getNominalRevenue() {
		return nominalRevenue;
	}

	public void setNominalRevenue(SfaDecimal nominalRevenue) {
		SfaDecimal oldNominalRevenue = this.nominalRevenue;
		this.nominalRevenue = nominalRevenue;
		this.requestUpload(oldNominalRevenue, nominalRevenue);
	}

	public SfaDecimal getWeightedRevenue() {
		return weightedRevenue;
	}

	public void setWeightedRevenue(SfaDecimal weightedRevenue) {
		SfaDecimal oldWeightedRevenue = this.weightedRevenue;
		this.weightedRevenue = weightedRevenue;
		this.requestUpload(oldWeightedRevenue, weightedRevenue);
	}

	public UUID getCustomerId() {
		return customerId;
	}

	/**
	 * Resolves customerId through the Customer DAO on every call. Like the other navigation
	 * getters, it returns whatever load gives for the id.
	 */
	public Customer getCustomer() {
		return (Customer) this.getDao(Customer.class).load(customerId);
	}

	public void setCustomerId(UUID customerId) {
		UUID oldCustomerId = this.customerId;
		this.customerId = customerId;
		this.requestUpload(oldCustomerId, customerId);
	}

	public UUID getOrgUnitId() {
		return orgUnitId;
	}

	/**
	 * OrgUnit is loaded through its own DAO using the stored orgUnitId.
	 */
	public OrgUnit getOrgUnit() {
		return (OrgUnit) this.getDao(OrgUnit.class).load(orgUnitId);
	}

	public void setOrgUnitId(UUID orgUnitId) {
		UUID oldOrgUnitId = this.orgUnitId;
		this.orgUnitId = orgUnitId;
		this.requestUpload(oldOrgUnitId, orgUnitId);
	}

	public UUID getCreatedById() {
		return createdById;
	}

	/**
	 * Loads the creating User by createdById; the stored id changes only through setCreatedById or
	 * updateFromJson.
	 */
	public User getCreatedBy() {
		return (User) this.getDao(User.class).load(createdById);
	}

	public void setCreatedById(UUID createdById) {
		UUID oldCreatedById = this.createdById;
		this.createdById = createdById;
		this.requestUpload(oldCreatedById, createdById);
	}

	public Date getCreatedDatetime() {
		return createdDatetime;
	}

	public void setCreatedDatetime(Date createdDatetime) {
		Date oldCreatedDatetime = this.createdDatetime;
		this.createdDatetime = createdDatetime;
		this.requestUpload(oldCreatedDatetime, createdDatetime);
	}

	public SfaDate getExpectedClosingDate() {
		return expectedClosingDate;
	}

	public void setExpectedClosingDate(SfaDate expectedClosingDate) {
		SfaDate oldExpectedClosingDate = this.expectedClosingDate;
		this.expectedClosingDate = expectedClosingDate;
		this.requestUpload(oldExpectedClosingDate, expectedClosingDate);
	}

	public Date getClosedDatetime() {
		return closedDatetime;
	}

	/**
	 * The column is nullable, so null is accepted here and is passed to requestUpload like any
	 * other value.
	 */
	public void setClosedDatetime(Date closedDatetime) {
		Date oldClosedDatetime = this.closedDatetime;
		this.closedDatetime = closedDatetime;
		this.requestUpload(oldClosedDatetime, closedDatetime);
	}

	public Date getUpdatedDatetime() {
		return updatedDatetime;
	}

	/**
	 * Nothing in this class refreshes updatedDatetime when another setter runs; it changes only
	 * through this setter or updateFromJson.
	 */
	public void setUpdatedDatetime(Date updatedDatetime) {
		Date oldUpdatedDatetime = this.updatedDatetime;
		this.updatedDatetime = updatedDatetime;
		this.requestUpload(oldUpdatedDatetime, updatedDatetime);
	}

	public UUID getTypeId() {
		return typeId;
	}

	/**
	 * Loads the BusinessCaseType for typeId, which the schema declares NOT NULL.
	 */
	public BusinessCaseType getType() {
		return (BusinessCaseType) this.getDao(BusinessCaseType.class).load(typeId);
	}

	public void setTypeId(UUID type) {
		UUID oldType = this.typeId;
		this.typeId = type;
		this.requestUpload(oldType, type);
	}

	public UUID getResultReasonId() {
		return resultReasonId;
	}

	/**
	 * resultReasonId is nullable, and any null is handed to load unchanged.
	 */
	public AcquisitionResultReason getResultReason() {
		return (AcquisitionResultReason) this.getDao(AcquisitionResultReason.class).load(resultReasonId);
	}

	public void setResultReasonId(UUID resultReasonId) {
		UUID oldResultReasonId = this.resultReasonId;
		this.resultReasonId = resultReasonId;
		this.requestUpload(oldResultReasonId, resultReasonId);
	}

	public UUID getCrucialContactId() {
		return crucialContactId;
	}

	/**
	 * Same lookup pattern as getResultReason, applied to the nullable crucialContactId through the
	 * CustomerContact DAO.
	 */
	public CustomerContact getCrucialContact() {
		return (CustomerContact) this.getDao(CustomerContact.class).load(crucialContactId);
	}

	public void setCrucialContactId(UUID crucialContactId) {
		UUID oldCrucialContactId = this.crucialContactId;
		this.crucialContactId = crucialContactId;
		this.requestUpload(oldCrucialContactId, crucialContactId);
	}

	public SfaDecimal getTotalSalesAmount() {
		return totalSalesAmount;
	}

	public void setTotalSalesAmount(SfaDecimal totalSalesAmount) {
		SfaDecimal oldTotalSalesAmount = this.totalSalesAmount;
		this.totalSalesAmount = totalSalesAmount;
		this.requestUpload(oldTotalSalesAmount, totalSalesAmount);
	}

	public SfaDecimal getTotalNetProfit() {
		return totalNetProfit;
	}

	public void setTotalNetProfit(SfaDecimal totalNetProfit) {
		SfaDecimal oldTotalNetProfit = this.totalNetProfit;
		this.totalNetProfit = totalNetProfit;
		this.requestUpload(oldTotalNetProfit, totalNetProfit);
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		String oldLocation = this.location;
		this.location = location;
		this.requestUpload(oldLocation, location);
	}

	public String getErpOrderNumber() {
		return erpOrderNumber;
	}

	public void setErpOrderNumber(String erpOrderNumber) {
		String oldErpOrderNumber = this.erpOrderNumber;
		this.erpOrderNumber = erpOrderNumber;
		this.requestUpload(oldErpOrderNumber, erpOrderNumber);
	}

	public BusinessCaseContractType getContractType() {
		return contractType;
	}

	public void setContractType(BusinessCaseContractType contractType) {
		BusinessCaseContractType oldContractType = this.contractType;
		this.contractType = contractType;
		this.requestUpload(oldContractType, contractType);
	}

	public Boolean getBuildingPermit() {
		return buildingPermit;
	}

	/**
	 * Accepts null as well as true and false, matching the nullable column.
	 */
	public void setBuildingPermit(Boolean buildingPermit) {
		Boolean oldBuildingPermit = this.buildingPermit;
		this.buildingPermit = buildingPermit;
		this.requestUpload(oldBuildingPermit, buildingPermit);
	}

	public SfaDecimal getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(SfaDecimal paymentAmount) {
		SfaDecimal oldPaymentAmount = this.paymentAmount;
		this.paymentAmount = paymentAmount;
		this.requestUpload(oldPaymentAmount, paymentAmount);
	}

	public SfaDate getExpectedOrderDate() {
		return expectedOrderDate;
	}

	public void setExpectedOrderDate(SfaDate expectedOrderDate) {
		SfaDate oldExpectedOrderDate = this.expectedOrderDate;
		this.expectedOrderDate = expectedOrderDate;
		this.requestUpload(oldExpectedOrderDate, expectedOrderDate);
	}

	public SfaDate getExpectedInstallationDate() {
		return expectedInstallationDate;
	}

	public void setExpectedInstallationDate(SfaDate expectedInstallationDate) {
		SfaDate oldExpectedInstallationDate = this.expectedInstallationDate;
		this.expectedInstallationDate = expectedInstallationDate;
		this.requestUpload(oldExpectedInstallationDate, expectedInstallationDate);
	}

	public String getBuildingPlot() {
		return buildingPlot;
	}

	public void setBuildingPlot(String buildingPlot) {
		String oldBuildingPlot = this.buildingPlot;
		this.buildingPlot = buildingPlot;
		this.requestUpload(oldBuildingPlot, buildingPlot);
	}

	@Override
	public void updateFromJson(JSONObject jsonData) throws JSONException, SQLException, SfaException {
		// The third argument of each JsonUtility call is true for exactly the fields whose column
		// is declared canBeNull = true, and false everywhere else, including the id.
		super.setId(JsonUtility.GetUUID(jsonData, "Id", false));

		this.code = JsonUtility.GetString(jsonData, "Code");
		this.name = JsonUtility.GetString(jsonData, "Name");
		this.description = JsonUtility.GetString(jsonData, "Description");
		// GetEnum converts the value to the given enum class; both enums here, state and
		// contractType, pass false, matching their NOT NULL columns.
		this.state = JsonUtility.GetEnum(jsonData, "State", false, EntityState.class);
		this.currentPhaseId = JsonUtility.GetUUID(jsonData, "CurrentPhaseId", false);
		this.probability = JsonUtility.GetSfaDecimal(jsonData, "Probability", false);
		this.revenueFromDate = JsonUtility.GetSfaDate(jsonData, "RevenueFromDate", false);
		this.revenueToDate = JsonUtility.GetSfaDate(jsonData, "RevenueToDate", false);
		this.nominalRevenue = JsonUtility.GetSfaDecimal(jsonData, "NominalRevenue", false);
		this.weightedRevenue = JsonUtility.GetSfaDecimal(jsonData, "WeightedRevenue", false);
		this.customerId = JsonUtility.GetUUID(jsonData, "CustomerId", false);
		this.orgUnitId = JsonUtility.GetUUID(jsonData, "OrgUnitId", false);
		this.createdById = JsonUtility.GetUUID(jsonData, "CreatedById", false);
		this.createdDatetime = JsonUtility.GetDate(jsonData, "CreatedDatetime", false);
		// The first of the optional fields. expectedClosingDate, closedDatetime, resultReasonId,
		// crucialContactId, totalNetProfit, buildingPermit, paymentAmount and the two expected
		// dates all pass true.
		this.expectedClosingDate = JsonUtility.GetSfaDate(jsonData, "ExpectedClosingDate", true);
		this.closedDatetime = JsonUtility.GetDate(jsonData, "ClosedDatetime", true);
		this.updatedDatetime = JsonUtility.GetDate(jsonData, "UpdatedDatetime", false);
		this.typeId = JsonUtility.GetUUID(jsonData, "TypeId", false);
		this.resultReasonId = JsonUtility.GetUUID(jsonData, "ResultReasonId", true);
		this.crucialContactId = JsonUtility.GetUUID(jsonData, "CrucialContactId", true);
		this.totalSalesAmount = JsonUtility.GetSfaDecimal(jsonData, "TotalSalesAmount", false);
		this.totalNetProfit = JsonUtility.GetSfaDecimal(jsonData, "TotalNetProfit", true);
		this.location = JsonUtility.GetString(jsonData, "Location");
		this.erpOrderNumber = JsonUtility.GetString(jsonData, "ErpOrderNumber");
		this.contractType = JsonUtility.GetEnum(jsonData, "ContractType", false, BusinessCaseContractType.class);
		// GetBoolean fills the boxed Boolean field and passes true, so the value can stay null
		// like the column.
		this.buildingPermit = JsonUtility.GetBoolean(jsonData, "BuildingPermit", true);
		this.paymentAmount = JsonUtility.GetSfaDecimal(jsonData, "PaymentAmount", true);
		this.expectedOrderDate = JsonUtility.GetSfaDate(jsonData, "ExpectedOrderDate", true);
		this.expectedInstallationDate = JsonUtility.GetSfaDate(jsonData, "ExpectedInstallationDate", true);
		// Every persisted field of the class is assigned in this method. A new column therefore
		// needs a line here, a getter and setter, a Json field, a constructor line and a Fields
		// constant, or the data paths will drift apart.
		this.buildingPlot = JsonUtility.GetString(jsonData, "BuildingPlot");
	}

	/**
	 * A read-only snapshot of a BusinessCase with one public final field per persisted field.
	 * getJsonData builds one, and the serialized form follows these field names rather than the
	 * column names in Fields.
	 */
	public static class Json extends SfaEntity.Json {
		public final String code;
		public final String name;
		public final String description;
		public final EntityState state;
		public final UUID currentPhaseId;
		public final SfaDecimal probability;
		public final SfaDate revenueFromDate;
		public final SfaDate revenueToDate;
		public final SfaDecimal nominalRevenue;
		public final SfaDecimal weightedRevenue;
		public final UUID customerId;
		public final UUID orgUnitId;
		public final UUID createdById;
		public final Date createdDatetime;
		public final SfaDate expectedClosingDate;
		public final Date closedDatetime;
		public final Date updatedDatetime;
		public final UUID typeId;
		public final UUID resultReasonId;
		public final UUID crucialContactId;
		public final SfaDecimal totalSalesAmount;
		public final SfaDecimal totalNetProfit;
		public final String location;
		public final String erpOrderNumber;
		public final BusinessCaseContractType contractType;
		public final Boolean buildingPermit;
		public final SfaDecimal paymentAmount;
		public final SfaDate expectedOrderDate;
		public final SfaDate expectedInstallationDate;
		public final String buildingPlot;

		/**
		 * Copies references, not contents: the getters return the entity's own fields, so the
		 * SfaDecimal, SfaDate and Date objects here are the same instances the entity holds. If
		 * one of those objects is mutated in place later, the change shows through both the entity
		 * and the snapshot.
		 */
		public Json(BusinessCase bc) {
			// The entity goes to SfaEntity.Json first, as Java requires of a super call, and the
			// business-case fields are filled after it.
			super(bc);

			this.code = bc.getCode();
			this.name = bc.getName();
			this.description = bc.getDescription();
			this.state = bc.getState();
			this.currentPhaseId = bc.getCurrentPhaseId();
			this.probability = bc.getProbability();
			this.revenueFromDate = bc.getRevenueFromDate();
			this.revenueToDate = bc.getRevenueToDate();
			this.nominalRevenue = bc.getNominalRevenue();
			this.weightedRevenue = bc.getWeightedRevenue();
			this.customerId = bc.getCustomerId();
			this.orgUnitId = bc.getOrgUnitId();
			this.createdById = bc.getCreatedById();
			this.createdDatetime = bc.getCreatedDatetime();
			this.expectedClosingDate = bc.getExpectedClosingDate();
			this.closedDatetime = bc.getClosedDatetime();
			this.updatedDatetime = bc.getUpdatedDatetime();
			this.typeId = bc.getTypeId();
			this.resultReasonId = bc.getResultReasonId();
			this.crucialContactId = bc.getCrucialContactId();
			this.totalSalesAmount = bc.getTotalSalesAmount();
			this.totalNetProfit = bc.getTotalNetProfit();
			this.location = bc.getLocation();
			this.erpOrderNumber = bc.getErpOrderNumber();
			this.contractType = bc.getContractType();
			this.buildingPermit = bc.getBuildingPermit();
			this.paymentAmount = bc.getPaymentAmount();
			this.expectedOrderDate = bc.getExpectedOrderDate();
			this.expectedInstallationDate = bc.getExpectedInstallationDate();
			this.buildingPlot = bc.getBuildingPlot();
		}
	}

	/**
	 * Only resets the changed state through setNotChanged; all field values stay as they are.
	 */
	@Override
	public void finishUpload() {
		this.setNotChanged();
	}

	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblBusinessCase";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String STATE = "state";
		public static final String CURRENT_PHASE_ID = "current_phase_id";
		public static final String PROBABILITY = "probability";
		public static final String REVENUE_FROM_DATE = "revenue_from_date";
		public static final String REVENUE_TO_DATE = "revenue_to_date";
		public static final String NOMINAL_REVENUE = "nominal_revenue";
		public static final String WEIGHTED_REVENUE = "weighted_revenue";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String ORG_UNIT_ID = "org_unit_id";
		public static final String CREATED_BY_ID = "created_by_id";
		public static final String CREATED_DATETIME = "created_datetime";
		public static final String EXPECTED_CLOSING_DATE = "expected_closing_date";
		public static final String CLOSED_DATETIME = "closed_datetime";
		public static final String UPDATED_DATETIME = "updated_datetime";
		public static final String TYPE_ID = "type_id";
		public static final String RESULT_REASON_ID = "result_reason_id";
		public static final String CRUCIAL_CONTACT_ID = "crucial_contact_id";
		public static final String TOTAL_SALES_AMOUNT = "total_sales_amount";
		public static final String TOTAL_NET_PROFIT = "total_net_profit";
		public static final String LOCATION = "location";
		public static final String ERP_ORDER_NUMBER = "erp_order_number";
		public static final String CONTRACT_TYPE = "contract_type";
		public static final String BUILDING_PERMIT = "building_permit";
		public static final String PAYMENT_AMOUNT = "payment_amount";
		public static final String EXPECTED_ORDER_DATE = "expected_order_date";
		public static final String EXPECTED_INSTALLATION_DATE = "expected_installation_date";
		public static final String BUILDING_PLOT = "building_plot";
	}

	/**
	 * Builds a new Json on every call. Because its fields are final, later setter calls on the
	 * entity do not reassign fields in an already returned snapshot.
	 */
	@Override
	public Object getJsonData() {
		return new Json(this);
	}
}
