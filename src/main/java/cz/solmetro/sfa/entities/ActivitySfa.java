package cz.solmetro.sfa.entities;

import android.app.AlertDialog;
import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.SecondaryPlacementFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity (e.g. a visit) at a customer on a day, in an area, planned and performed by users.
 * It is planned, its realization starts and finishes; a realized activity may be marked
 * inefficient and an acquisition visit carries its acquisition result.
 */
@DatabaseTable(tableName = ActivitySfa.Fields.TABLE_NAME)
public class ActivitySfa extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblActivitySfa";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String REALIZATION_DATE = "realization_date";
		public static final String STATE = "state";
		public static final String PLANNED_BY_ID = "planned_by_id";
		public static final String PERFORMED_BY_ID = "performed_by_id";
		public static final String AREA_ID = "area_id";
		public static final String TYPE_ID = "type_id";
		public static final String SCENARIO_DEFINITION_ID = "scenario_definition_id";
		public static final String USER_DAY_INFO_ID = "user_day_info_id";
	}

	@DatabaseField(canBeNull = true, columnName = Fields.CUSTOMER_ID, index = true)
	private UUID _customerId;
	@DatabaseField(canBeNull = true, columnName = Fields.REALIZATION_DATE, persisterClass = SfaDateType.class)
	private SfaDate _realizationDate;
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private ActivityState _state = ActivityState.PLANNED;
	@DatabaseField(canBeNull = true, columnName = Fields.PLANNED_BY_ID)
	private UUID _plannedById;
	@DatabaseField(canBeNull = true, columnName = Fields.PERFORMED_BY_ID)
	private UUID _performedById;
	@DatabaseField(canBeNull = true, columnName = Fields.AREA_ID)
	private UUID _areaId;
	@DatabaseField(canBeNull = true, columnName = Fields.TYPE_ID)
	private UUID _typeId;
	@DatabaseField(canBeNull = true, columnName = Fields.SCENARIO_DEFINITION_ID)
	private UUID _scenarioDefinitionId;
	@DatabaseField(canBeNull = true, columnName = Fields.USER_DAY_INFO_ID)
	private UUID _userDayInfoId;
	@DatabaseField(columnName = "position")
	private int _position;
	@DatabaseField(canBeNull = true, columnName = "planned_date_time")
	private Date _plannedDateTime;
	@DatabaseField(canBeNull = true, columnName = "planned_duration")
	private Integer _plannedDuration;
	@DatabaseField(canBeNull = true, columnName = "realization_begin")
	private Date _realizationBegin;
	@DatabaseField(canBeNull = true, columnName = "realization_end")
	private Date _realizationEnd;
	@DatabaseField(canBeNull = true, columnName = "description")
	private String _description;
	@DatabaseField(canBeNull = true, columnName = "planning_description")
	private String _planningDescription;
	@DatabaseField(canBeNull = true, columnName = "is_efficient")
	private Boolean _isEfficient;
	@DatabaseField(canBeNull = true, columnName = "inefficiency_reason_id")
	private UUID _inefficiencyReasonId;
	@DatabaseField(canBeNull = true, columnName = "acquisition_result_reason_type", persisterClass = SfaEnumType.class)
	private AcquisitionResultReasonType _acquisitionResultReasonType = AcquisitionResultReasonType.NOT_ACQUISITION;
	@DatabaseField(canBeNull = true, columnName = "acquisition_failure_reason_id")
	private UUID _acquisitionFailureReasonId;
	/** The new customer of an acquisition visit built without one, saved with the visit. */
	private transient Customer _newCustomer;

	public ActivitySfa()
	{
	}

	/**
	 * A new activity of the current user planned on the day of the day info (in its tenant), of
	 * the type, at the customer (null for none) and position, by the scenario (may be null). Its
	 * area is the first of the user's areas that the customer belongs to (any of the user's areas
	 * without a customer); null when there is none. An acquisition visit without a customer gets a
	 * new customer in its area, an undecided prospect for the acquisition steps to fill and assess.
	 */
	public ActivitySfa(UserDayInfo dayInfo, ActivityType type, Customer customer, int position, Scenario scenario)
	{
		if (dayInfo.getDb() != null) {
			setDb(dayInfo.getDb());
		}
		_userDayInfoId = dayInfo.getId();
		_realizationDate = dayInfo.getDate();
		_typeId = getNullableId(type);
		_customerId = getNullableId(customer);
		_position = position;
		_scenarioDefinitionId = getNullableId(scenario);
		_plannedById = User.getCurrentId();
		_performedById = User.getCurrentId();
		List<UUID> customerAreas = customer == null ? null : customer.getAreaIds();
		for (OrgUnit area : new AreasForCurrentUser()) {
			if (customerAreas == null || customerAreas.contains(area.getId())) {
				_areaId = area.getId();
				break;
			}
		}
		if (customer == null && CatalogContainer.ActivityTypes.ACQUISITION_VISIT.equals(_typeId)) {
			_newCustomer = new Customer(true);
			_newCustomer.setAreaId(_areaId);
			_newCustomer.setRelationId(CatalogContainer.AutomaxCustomerRelation.PROSPECT);
			_newCustomer.setState(CustomerState.UNDECIDED);
			_customerId = _newCustomer.getId();
		}
		requestUpload();
	}

	@Override
	public void saveRelations()
	{
		if (_newCustomer != null) {
			_newCustomer.setDb(getDb());
			_newCustomer.save();
			_newCustomer = null;
		}
	}

	public UUID getCustomerId() { return _customerId; }
	public Customer getCustomer() { return getDao(Customer.class).load(_customerId); }
	public SfaDate getRealizationDate() { return _realizationDate; }
	public ActivityState getState() { return _state; }
	public UUID getPlannedById() { return _plannedById; }
	public UUID getPerformedById() { return _performedById; }
	@JSON(include = false)
	public User getPerformedBy() { return getDao(User.class).load(_performedById); }
	public UUID getAreaId() { return _areaId; }
	public UUID getTypeId() { return _typeId; }
	@JSON(include = false)
	public ActivityType getType() { return getDao(ActivityType.class).load(_typeId); }
	public UUID getUserDayInfoId() { return _userDayInfoId; }
	public int getPosition() { return _position; }

	public UUID getScenarioDefinitionId() { return _scenarioDefinitionId; }
	public void setScenarioDefinitionId(UUID value) { requestUpload(_scenarioDefinitionId, value); _scenarioDefinitionId = value; }
	@JSON(include = false)
	public Scenario getScenarioDefinition() { return getDao(Scenario.class).load(_scenarioDefinitionId); }
	public void setScenarioDefinition(Scenario value) { setScenarioDefinitionId(getNullableId(value)); }

	public Date getPlannedDateTime() { return _plannedDateTime; }
	public void setPlannedDateTime(Date value) { requestUpload(_plannedDateTime, value); _plannedDateTime = value; }
	public Integer getPlannedDuration() { return _plannedDuration; }
	public void setPlannedDuration(Integer value) { requestUpload(_plannedDuration, value); _plannedDuration = value; }
	public Date getRealizationBegin() { return _realizationBegin; }
	public void setRealizationBegin(Date value) { requestUpload(_realizationBegin, value); _realizationBegin = value; }
	public Date getRealizationEnd() { return _realizationEnd; }
	public void setRealizationEnd(Date value) { requestUpload(_realizationEnd, value); _realizationEnd = value; }

	public String getDescription() { return _description; }
	public void setDescription(String value) { requestUpload(_description, value); _description = value; }
	public String getPlanningDescription() { return _planningDescription; }
	public void setPlanningDescription(String value) { requestUpload(_planningDescription, value); _planningDescription = value; }

	public Boolean getIsEfficient() { return _isEfficient; }
	public void setIsEfficient(boolean value) { requestUpload(_isEfficient, value); _isEfficient = value; }
	public UUID getInefficiencyReasonId() { return _inefficiencyReasonId; }
	@JSON(include = false)
	public InefficiencyReason getInefficiencyReason() { return getDao(InefficiencyReason.class).load(_inefficiencyReasonId); }
	public void setInefficiencyReason(InefficiencyReason value) { UUID id = getNullableId(value); requestUpload(_inefficiencyReasonId, id); _inefficiencyReasonId = id; }

	public AcquisitionResultReasonType getAcquisitionResultReasonType() { return _acquisitionResultReasonType; }
	public void setAcquisitionResultReasonType(AcquisitionResultReasonType value) { requestUpload(_acquisitionResultReasonType, value); _acquisitionResultReasonType = value; }
	public UUID getAcquisitionFailureReasonId() { return _acquisitionFailureReasonId; }
	@JSON(include = false)
	public AcquisitionResultReason getAcquisitionFailureReason() { return getDao(AcquisitionResultReason.class).load(_acquisitionFailureReasonId); }
	public void setAcquisitionFailureReason(AcquisitionResultReason value) { UUID id = getNullableId(value); requestUpload(_acquisitionFailureReasonId, id); _acquisitionFailureReasonId = id; }

	/**
	 * The customer's name, or the type's name for an activity without a customer.
	 */
	@JSON(include = false)
	public String getName()
	{
		Customer customer = getCustomer();
		if (customer != null) return customer.getName();
		ActivityType type = getType();
		return type == null ? null : type.getName();
	}

	/**
	 * The scenario's icon, else the type's icon, else null.
	 */
	@JSON(include = false)
	public Blob getIcon()
	{
		Scenario scenario = getScenarioDefinition();
		UUID iconId = scenario != null && scenario.getIconId() != null ? scenario.getIconId() : null;
		if (iconId == null && getType() != null) iconId = getType().getIconId();
		return getDao(Blob.class).load(iconId);
	}

	/**
	 * The realization can't be changed once it is realized or cancelled, nor by another user.
	 */
	@JSON(include = false)
	public boolean isReadOnlyRealization()
	{
		return _state == ActivityState.REALIZED || _state == ActivityState.CANCELLED
				|| (_performedById != null && !_performedById.equals(User.getCurrentId()));
	}

	/**
	 * The active attachments of the activity, newest first.
	 */
	@JSON(include = false)
	public List<Blob> getAttachments()
	{
		BlobFilter filter = new BlobFilter();
		filter.parentId = getId();
		filter.state = EntityState.Active;
		filter.typeIds = Collections.singletonList(CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT);
		filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
		return getDao(Blob.class).getByFilter(filter);
	}

	/**
	 * Starts the realization now, by the current user; the work day of the tenant's day info
	 * begins with the first realization. Both are saved.
	 */
	public void startRealization(UserDayInfoProxy dayInfo)
	{
		UserDayInfo info = dayInfo.getDayInfo(getTenant() != null ? getTenant() : DbAdapter.getInstance().getCurrent());
		if (info != null && info.getWorkdayBegin() == null) {
			info.setWorkdayBegin(new Date());
			dayInfo.save();
		}
		setState(ActivityState.STARTED);
		UUID userId = User.getCurrentId();
		requestUpload(_performedById, userId);
		_performedById = userId;
		setRealizationBegin(new Date());
		setRealizationEnd(null);
		save();
	}

	/**
	 * Finishes the realization now and saves the activity. A realization never started gets its
	 * begin now too.
	 */
	public void finishRealization(UserDayInfoProxy dayInfo)
	{
		Date now = new Date();
		if (_realizationBegin == null) {
			setRealizationBegin(now);
		}
		setRealizationEnd(now);
		setState(ActivityState.REALIZED);
		save();
	}

	private void setState(ActivityState value)
	{
		requestUpload(_state, value);
		_state = value;
	}

	/**
	 * Targets of a successful acquisition. The app holds no target definitions, so none are
	 * created and the steps stay as they are.
	 */
	public boolean createActivityTargetsAfterSuccesAcquisition()
	{
		return false;
	}

	/**
	 * A realization of the user already running on the activity's day (another activity) is a
	 * conflict: the user is told to finish it first and true is returned.
	 */
	public static boolean hasConflictingActivity(ActivitySfa activity, UserDayInfoProxy dayInfo, Context context)
	{
		ActivitySfaFilter filter = ActivitySfaFilter.getForDay(dayInfo.getDate(), User.getCurrentId(), null);
		filter.states = Collections.singletonList(ActivityState.STARTED);
		for (ActivitySfa started : activity.getDao(ActivitySfa.class).getByFilter(filter)) {
			if (!started.equals(activity)) {
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.activity_realization_conflict_title)
						.setMessage(context.getString(R.string.activity_realization_conflict, started.getName()))
						.setNeutralButton(android.R.string.ok, null)
						.show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Items of an activity (e.g. its orders) upload only with an activity that is not cancelled.
	 */
	public static boolean canBeRelatedItemsUploaded(ActivitySfa activity)
	{
		return activity != null && activity.getState() != ActivityState.CANCELLED;
	}

	/**
	 * The promo actions an order of this activity may use on the date: those for its customer,
	 * only of the given ids when ids are given.
	 */
	public <T extends PromoAction> List<T> getAvailablePromoActionsForOrder(Class<T> type, SfaDate date, List<UUID> promoActionIds, Order order)
	{
		return PromoAction.getAvailable(type, _customerId, date, promoActionIds);
	}

	/**
	 * The customer's active individual and permanent placements in the activity's area: those
	 * valid on the realization date, or those starting after it. None without a customer.
	 */
	public List<SecondaryPlacement> getSecondaryPlacements(DisplayItemsType displayItems)
	{
		if (_customerId == null) return new ArrayList<>();
		SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
		filter.state = EntityState.Active;
		filter.customerIdInScope = _customerId;
		filter.areaId = _areaId;
		if (displayItems == DisplayItemsType.UPCOMING) filter.validFromAfter = _realizationDate;
		else filter.date = _realizationDate;
		return getDao(SecondaryPlacement.class).getByFilter(filter);
	}

	/**
	 * The first placement template valid for the activity's customer, area and date, or null.
	 */
	@JSON(include = false)
	public SecondaryPlacement getSecondaryPlacementTemplate()
	{
		SecondaryPlacementFilter filter = new SecondaryPlacementFilter();
		filter.state = EntityState.Active;
		filter.date = _realizationDate;
		filter.customerIdInScope = _customerId;
		filter.areaId = _areaId;
		filter.origin = SecondaryPlacementOrigin.TEMPLATE;
		filter.includingTemplates = true;
		List<SecondaryPlacement> templates = _customerId == null ? Collections.<SecondaryPlacement>emptyList() : getDao(SecondaryPlacement.class).getByFilter(filter);
		return templates.isEmpty() ? null : templates.get(0);
	}

	@JSON(include = false)
	public List<SecondaryPlacementInstance> getSecondaryPlacementInstances()
	{
		return getDao(SecondaryPlacementInstance.class).getByFilter(new IClause[] { new EqualFilter("activity_id", getId()) });
	}

	/**
	 * How many of the questionnaires are not among the completed ones.
	 */
	public int getUnfinishedQuestionnaireCount(Set<UUID> completed, Set<UUID> questionnaires)
	{
		int count = 0;
		for (UUID uid : questionnaires) {
			if (!completed.contains(uid)) count++;
		}
		return count;
	}

	@Override
	@JSON(include = false)
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends SfaEntity.Json
	{
		public final UUID customerId, plannedById, performedById, areaId, typeId, scenarioDefinitionId, userDayInfoId;
		public final UUID inefficiencyReasonId, acquisitionFailureReasonId;
		public final SfaDate realizationDate;
		public final ActivityState state;
		public final int position;
		public final Date plannedDateTime, realizationBegin, realizationEnd;
		public final Integer plannedDuration;
		public final String description, planningDescription;
		public final Boolean isEfficient;
		public final AcquisitionResultReasonType acquisitionResultReasonType;

		public Json(ActivitySfa a)
		{
			super(a);
			customerId = a._customerId; plannedById = a._plannedById; performedById = a._performedById; areaId = a._areaId;
			typeId = a._typeId; scenarioDefinitionId = a._scenarioDefinitionId; userDayInfoId = a._userDayInfoId;
			inefficiencyReasonId = a._inefficiencyReasonId; acquisitionFailureReasonId = a._acquisitionFailureReasonId;
			realizationDate = a._realizationDate; state = a._state; position = a._position;
			plannedDateTime = a._plannedDateTime; realizationBegin = a._realizationBegin; realizationEnd = a._realizationEnd;
			plannedDuration = a._plannedDuration; description = a._description; planningDescription = a._planningDescription;
			isEfficient = a._isEfficient; acquisitionResultReasonType = a._acquisitionResultReasonType;
		}
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_customerId = JsonUtility.GetUUID(json, "CustomerId", true);
		_realizationDate = JsonUtility.GetSfaDate(json, "RealizationDate", true);
		_state = JsonUtility.GetEnum(json, "State", false, ActivityState.class);
		_plannedById = JsonUtility.GetUUID(json, "PlannedById", true);
		_performedById = JsonUtility.GetUUID(json, "PerformedById", true);
		_areaId = JsonUtility.GetUUID(json, "AreaId", true);
		_typeId = JsonUtility.GetUUID(json, "TypeId", true);
		_scenarioDefinitionId = JsonUtility.GetUUID(json, "ScenarioDefinitionId", true);
		_userDayInfoId = JsonUtility.GetUUID(json, "UserDayInfoId", true);
		Integer position = JsonUtility.GetInteger(json, "Position", true);
		_position = position == null ? 0 : position;
		_plannedDateTime = JsonUtility.GetDate(json, "PlannedDateTime", true);
		_plannedDuration = JsonUtility.GetInteger(json, "PlannedDuration", true);
		_realizationBegin = JsonUtility.GetDate(json, "RealizationBegin", true);
		_realizationEnd = JsonUtility.GetDate(json, "RealizationEnd", true);
		_description = JsonUtility.GetString(json, "Description", true);
		_planningDescription = JsonUtility.GetString(json, "PlanningDescription", true);
		_isEfficient = JsonUtility.GetBoolean(json, "IsEfficient", true);
		_inefficiencyReasonId = JsonUtility.GetUUID(json, "InefficiencyReasonId", true);
		AcquisitionResultReasonType resultType = JsonUtility.GetEnum(json, "AcquisitionResultReasonType", true, AcquisitionResultReasonType.class);
		_acquisitionResultReasonType = resultType == null ? AcquisitionResultReasonType.NOT_ACQUISITION : resultType;
		_acquisitionFailureReasonId = JsonUtility.GetUUID(json, "AcquisitionFailureReasonId", true);
		setNotChanged();
	}
}
