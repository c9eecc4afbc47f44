package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity (e.g. a visit) at a customer on a day, in an area, planned and performed by users.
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

	public UUID getCustomerId() { return _customerId; }
	public Customer getCustomer() { return getDao(Customer.class).load(_customerId); }
	public SfaDate getRealizationDate() { return _realizationDate; }
	public ActivityState getState() { return _state; }
	public UUID getPlannedById() { return _plannedById; }
	public UUID getPerformedById() { return _performedById; }
	public UUID getAreaId() { return _areaId; }

	// Read by the orders (pricing branch); the visit entities own the rest of the activity.
	@DatabaseField(canBeNull = true, columnName = "realization_begin")
	private Date _realizationBegin;

	public Date getRealizationBegin() { return _realizationBegin; }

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
		setNotChanged();
	}
}
