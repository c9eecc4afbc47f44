/*
 * A read-only catalogue row loaded from server JSON by updateFromJson and exposed through getters,
 * with getName serving as its INameProvider name. The main customer and distributor columns carry
 * indexes. The type, validity dates and distributor are optional, while the id and state are
 * required.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalogue of SKUs, e.g. the SKUs a customer carries as found by store checks, valid between
 * two dates (a missing date leaves that side open).
 */
@DatabaseTable(tableName = SkuCatalogue.TABLE_NAME)
public class SkuCatalogue extends SfaEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "tblSkuCatalogue";

	@DatabaseField(canBeNull = true, columnName = "code")
	private String _code;
	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = true, columnName = "main_customer_id", index = true)
	private UUID _mainCustomerId;
	/**
	 * Optional; a catalogue from JSON without Type keeps null here.
	 */
	@DatabaseField(canBeNull = true, columnName = "type", persisterClass = SfaEnumType.class)
	private SkuCatalogueType _type;
	/**
	 * A primitive int column that cannot be null; updateFromJson supplies 0 when Priority is
	 * missing.
	 */
	@DatabaseField(canBeNull = false, columnName = "priority")
	private int _priority;
	/**
	 * Null leaves the start of validity open; the column is persisted through SfaDateType.
	 */
	@DatabaseField(canBeNull = true, columnName = "valid_from", persisterClass = SfaDateType.class)
	private SfaDate _validFrom;
	@DatabaseField(canBeNull = true, columnName = "valid_to", persisterClass = SfaDateType.class)
	private SfaDate _validTo;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;
	/** Set on a distributor's price catalogue. */
	@DatabaseField(canBeNull = true, columnName = "distributor_id", index = true)
	private UUID _distributorId;

	public String getCode() { return _code; }
	@Override
	public String getName() { return _name; }
	public UUID getMainCustomerId() { return _mainCustomerId; }
	public SkuCatalogueType getType() { return _type; }
	public int getPriority() { return _priority; }
	public SfaDate getValidFrom() { return _validFrom; }
	public SfaDate getValidTo() { return _validTo; }
	public EntityState getState() { return _state; }
	public UUID getDistributorId() { return _distributorId; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		// Code and Name are read with the two-argument GetString, without the optional flag used
		// elsewhere.
		_code = JsonUtility.GetString(json, "Code");
		_name = JsonUtility.GetString(json, "Name");
		_mainCustomerId = JsonUtility.GetUUID(json, "MainCustomerId", true);
		_type = JsonUtility.GetEnum(json, "Type", true, SkuCatalogueType.class);
		// Read as Integer so a missing value can be detected: assigning a null Integer straight to
		// the int field would throw on unboxing.
		Integer priority = JsonUtility.GetInteger(json, "Priority", true);
		// Example: Priority 5 gives 5, while Priority absent or null gives 0.
		_priority = priority == null ? 0 : priority;
		_validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
		_validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
		// State is required, matching its non-null column; DistributorId below is optional.
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		_distributorId = JsonUtility.GetUUID(json, "DistributorId", true);
	}
}
