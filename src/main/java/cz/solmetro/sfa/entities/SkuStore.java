/*
 * Maps a store with its owner id, owner type and type, and finds a user's or a customer's store by
 * owner. It sums the amount of one SKU held in a store from its SkuStoreItem rows. Column names
 * live in the nested Fields class, so the annotations and the query filters share one spelling.
 * Each setter passes the old and new value to requestUpload before assigning, and the nested Json
 * class is the snapshot that getJsonData returns.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store of SKUs owned by an entity, e.g. a customer's store ("SFA;Customer") or a user's van.
 */
@DatabaseTable(tableName = SkuStore.Fields.TABLE_NAME)
public class SkuStore extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Extends the base Fields class, so inherited column names stay reachable through
	 * SkuStore.Fields alongside the three added here.
	 */
	public static class Fields extends CodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblSkuStore";
		public static final String OWNER_ID = "owner_id";
		public static final String OWNER_TYPE = "owner_type";
		public static final String TYPE_ID = "type_id";
	}

	@DatabaseField(canBeNull = true, columnName = Fields.OWNER_ID, index = true)
	private UUID _ownerId;

	@DatabaseField(canBeNull = true, columnName = Fields.OWNER_TYPE)
	private String _ownerType;

	@DatabaseField(canBeNull = true, columnName = Fields.TYPE_ID)
	private UUID _typeId;

	public UUID getOwnerId() { return _ownerId; }
	/**
	 * requestUpload gets the old value and the new one before the field is overwritten. Swapping
	 * the two statements would pass the new value as both.
	 */
	public void setOwnerId(UUID value) { requestUpload(_ownerId, value); _ownerId = value; }

	public String getOwnerType() { return _ownerType; }
	public void setOwnerType(String value) { requestUpload(_ownerType, value); _ownerType = value; }

	public UUID getTypeId() { return _typeId; }
	public void setTypeId(UUID value) { requestUpload(_typeId, value); _typeId = value; }

	/**
	 * The store the user owns, or null.
	 */
	public static SkuStore getUserStore(UUID userId)
	{
		// Matches on owner id alone, so a store of any owner type qualifies. When several stores
		// match, the first in the DAO's result order is returned.
		List<SkuStore> stores = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(new IClause[] {
				new EqualFilter(Fields.OWNER_ID, userId) });
		return stores.isEmpty() ? null : stores.get(0);
	}

	/**
	 * The customer's store ("SFA;Customer"), or null.
	 */
	public static SkuStore getCustomerStore(UUID customerId)
	{
		// Adds the owner type to the owner id match, so a store with the same owner id but another
		// owner type is not returned.
		List<SkuStore> stores = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(new IClause[] {
				new EqualFilter(Fields.OWNER_ID, customerId), new EqualFilter(Fields.OWNER_TYPE, "SFA;Customer") });
		return stores.isEmpty() ? null : stores.get(0);
	}

	/**
	 * The amount of the SKU held in this store for the purpose, in basic units; ZERO when none.
	 */
	public SfaDecimal getOnStoreCount(UUID skuId, UUID purposeId)
	{
		// Starts from ZERO and adds the amount of every item that matches this store, the SKU and
		// the purpose. Items with a null amount are skipped, so a store with no such items yields
		// ZERO. Example: items holding 5, null and 3 give 8.
		SfaDecimal count = SfaDecimal.ZERO;
		// The column names are literals and must match the columns declared in SkuStoreItem.
		for (SkuStoreItem item : getDao(SkuStoreItem.class).getByFilter(new IClause[] {
				new EqualFilter("sku_store_id", getId()),
				new EqualFilter("sku_id", skuId),
				new EqualFilter("purpose_id", purposeId) }))
		{
			if (item.getAmount() != null) count = count.add(item.getAmount());
		}
		return count;
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(object);
		_ownerId = JsonUtility.GetUUID(object, "OwnerId", true);
		_ownerType = JsonUtility.GetString(object, "OwnerType");
		_typeId = JsonUtility.GetUUID(object, "TypeId", true);
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	/**
	 * Copies the three fields this class adds; the base Json constructor copies the inherited
	 * ones.
	 */
	public static class Json extends CodeTableBase.Json
	{
		public final UUID ownerId;
		public final String ownerType;
		public final UUID typeId;

		public Json(SkuStore entity)
		{
			super(entity);
			ownerId = entity._ownerId;
			ownerType = entity._ownerType;
			typeId = entity._typeId;
		}
	}
}
