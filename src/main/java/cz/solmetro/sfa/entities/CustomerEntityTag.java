/*
 * Stores one link between a customer and an entity tag, filled from server JSON; both ids map to
 * non-null columns, and the customer column is indexed.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag given to a customer.
 */
@DatabaseTable(tableName = CustomerEntityTag.Fields.TABLE_NAME)
public class CustomerEntityTag extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblCustomerEntityTag";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String ENTITY_TAG_ID = "entity_tag_id";
	}

	/**
	 * The index lets queries that filter tag links by customer avoid scanning the whole table.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ID, index = true)
	private UUID _customerId;

	@DatabaseField(canBeNull = false, columnName = Fields.ENTITY_TAG_ID)
	private UUID _entityTagId;

	public UUID getCustomerId() { return _customerId; }

	public UUID getEntityTagId() { return _entityTagId; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// All three ids are read with the flag false, unlike the nullable columns of the other
		// entities here, which pass true, matching the two non-null foreign key columns.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_customerId = JsonUtility.GetUUID(json, "CustomerId", false);
		_entityTagId = JsonUtility.GetUUID(json, "EntityTagId", false);
	}
}
