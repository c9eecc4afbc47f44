/*
 * Stores one SKU of a customer's list with its position, price, start of validity, listing flag
 * and comment, as an entity that can be uploaded. updateProperties sets every field and then
 * requests upload. updateFromJson reuses it for server data and calls setNotChanged right after.
 * getJsonData wraps the current field values in the Json snapshot.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU offered to a customer, at its position in the customer's list and with its price.
 */
@DatabaseTable(tableName = CustomerSku.TABLE_NAME)
public class CustomerSku extends UploadableEntity
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "tblCustomerSku";

	@DatabaseField(canBeNull = true, columnName = "code")
	private String _code;
	/**
	 * Not nullable, so updateFromJson stores 0 when the server sends no position.
	 */
	@DatabaseField(canBeNull = false, columnName = "position")
	private int _position;
	@DatabaseField(canBeNull = true, columnName = "price_per_basic_unit", persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerBasicUnit;
	@DatabaseField(canBeNull = true, columnName = "valid_from", dataType = DataType.DATE_STRING)
	private Date _validFrom;
	/**
	 * Not nullable; a missing or null IsListed in the JSON becomes false.
	 */
	@DatabaseField(canBeNull = false, columnName = "is_listed")
	private boolean _isListed;
	/**
	 * Indexed so rows can be queried by customer without a full table scan.
	 */
	@DatabaseField(canBeNull = false, columnName = "customer_id", index = true)
	private UUID _customerId;
	@DatabaseField(canBeNull = false, columnName = "sku_id")
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "comment")
	private String _comment;

	public String getCode() { return _code; }
	public int getPosition() { return _position; }
	public SfaDecimal getPricePerBasicUnit() { return _pricePerBasicUnit; }
	public Date getValidFrom() { return _validFrom; }
	public boolean getIsListed() { return _isListed; }
	public UUID getCustomerId() { return _customerId; }
	public UUID getSkuId() { return _skuId; }
	public String getComment() { return _comment; }

	/**
	 * Sets every value and marks the row for upload.
	 */
	public void updateProperties(String code, int position, SfaDecimal pricePerBasicUnit, Date validFrom, boolean isListed, UUID customerId, UUID skuId, String comment)
	{
		_code = code;
		_position = position;
		_pricePerBasicUnit = pricePerBasicUnit;
		_validFrom = validFrom;
		_isListed = isListed;
		_customerId = customerId;
		_skuId = skuId;
		_comment = comment;
		// Called after all assignments, so every caller marks the row, including updateFromJson.
		requestUpload();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		// Read as boxed types so a missing value arrives as null and can be replaced by a default
		// below instead of failing the primitive fields.
		Integer position = JsonUtility.GetInteger(json, "Position", true);
		Boolean isListed = JsonUtility.GetBoolean(json, "IsListed", true);
		// Boolean.TRUE.equals turns null into false. For example, JSON without Position and
		// IsListed gives position 0 and isListed false. Code and Comment are read with the
		// two-argument GetString.
		updateProperties(JsonUtility.GetString(json, "Code"), position == null ? 0 : position,
				JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", true), JsonUtility.GetDate(json, "ValidFrom", true),
				Boolean.TRUE.equals(isListed), JsonUtility.GetUUID(json, "CustomerId", false),
				JsonUtility.GetUUID(json, "SkuId", false), JsonUtility.GetString(json, "Comment"));
		// Must follow updateProperties; in the other order, the requestUpload inside it would run
		// last.
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		// Builds a new snapshot on each call, copying the field values as they are at that moment.
		return new Json(this);
	}

	/**
	 * Its public final fields mirror the entity's columns and are added to what SfaEntity.Json
	 * holds; they are read directly, not through getters.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final String code;
		public final int position;
		public final SfaDecimal pricePerBasicUnit;
		public final Date validFrom;
		public final boolean isListed;
		public final UUID customerId;
		public final UUID skuId;
		public final String comment;

		public Json(CustomerSku entity)
		{
			super(entity);
			code = entity._code;
			position = entity._position;
			pricePerBasicUnit = entity._pricePerBasicUnit;
			validFrom = entity._validFrom;
			isListed = entity._isListed;
			customerId = entity._customerId;
			skuId = entity._skuId;
			comment = entity._comment;
		}
	}
}
