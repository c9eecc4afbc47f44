/*
 * Maps one tblActivityStoreCheck row, which links an activity to a store check and, optionally, to
 * a customer. Only the processing mode has a setter, and it passes the old and new mode to
 * requestUpload. The other columns change only through updateFromJson, which assigns them directly
 * and then calls setNotChanged. The related StoreCheck, Customer and SKU rows are read through the
 * DAO on every call rather than kept in fields, and flexjson serialization leaves them out.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.filters.ActivitySkuFilter;

import flexjson.JSON;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store check done in an activity (visit) at a customer, with its SKUs.
 */
@DatabaseTable(tableName = "tblActivityStoreCheck")
public class ActivityStoreCheck extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "activity_id", index = true)
	private UUID _activityId;
	@DatabaseField(canBeNull = true, columnName = "customer_id")
	private UUID _customerId;
	@DatabaseField(canBeNull = false, columnName = "store_check_id")
	private UUID _storeCheckId;
	@DatabaseField(canBeNull = true, columnName = "checked_date")
	private Date _checkedDate;
	@DatabaseField(canBeNull = true, columnName = "processing_mode", persisterClass = SfaEnumType.class)
	private ActivityStoreCheckProcessingMode _processingMode;

	public UUID getActivityId() { return _activityId; }
	public UUID getCustomerId() { return _customerId; }
	public UUID getStoreCheckId() { return _storeCheckId; }
	public Date getCheckedDate() { return _checkedDate; }
	public ActivityStoreCheckProcessingMode getProcessingMode() { return _processingMode; }
	public void setProcessingMode(ActivityStoreCheckProcessingMode value) { requestUpload(_processingMode, value); _processingMode = value; }

	@JSON(include = false)
	public StoreCheck getStoreCheck() { return getDao(StoreCheck.class).load(_storeCheckId); }
	@JSON(include = false)
	public Customer getCustomer() { return getDao(Customer.class).load(_customerId); }
	/**
	 * Selects tblActivitySku rows whose activity_store_check_id equals this row's id; that column
	 * is indexed in ActivitySku. Each call runs a new query and wraps the result in a new
	 * ActivitySkuCollection.
	 */
	@JSON(include = false)
	public ActivitySkuCollection getActivitySkus()
	{
		ActivitySkuFilter filter = new ActivitySkuFilter();
		filter.activityStoreCheckId = getId();
		return new ActivitySkuCollection(getDao(ActivitySku.class).getByFilter(filter));
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_activityId = JsonUtility.GetUUID(json, "ActivityId", false);
		// CustomerId, CheckedDate and ProcessingMode may be absent, matching their nullable
		// columns; the other three are read as required.
		_customerId = JsonUtility.GetUUID(json, "CustomerId", true);
		_storeCheckId = JsonUtility.GetUUID(json, "StoreCheckId", false);
		_checkedDate = JsonUtility.GetDate(json, "CheckedDate", true);
		_processingMode = JsonUtility.GetEnum(json, "ProcessingMode", true, ActivityStoreCheckProcessingMode.class);
		setNotChanged();
	}
}
