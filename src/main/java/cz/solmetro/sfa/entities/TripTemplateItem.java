/*
 * Maps one stop of a trip template: a customer at a position, with an optional scenario id and a
 * state. The customer and the scenario are loaded through the DAO within the item's tenant. All
 * fields come from the server's JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer of a trip template at its position, with the scenario its activity is planned by.
 */
@DatabaseTable(tableName = "tblTripTemplateItem")
public class TripTemplateItem extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "trip_template_id", index = true)
	private UUID _tripTemplateId;
	@DatabaseField(canBeNull = true, columnName = "customer_id")
	private UUID _customerId;
	@DatabaseField(canBeNull = true, columnName = "activity_assigning_scenario_id")
	private UUID _activityAssigningScenarioId;
	/**
	 * A primitive int with no canBeNull, so every row has a position; updateFromJson turns a
	 * missing one into 0.
	 */
	@DatabaseField(columnName = "position")
	private int _position;
	/**
	 * Starts as Active for a new object, but updateFromJson replaces it with the value read from
	 * the JSON.
	 */
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;

	public UUID getTripTemplateId() { return _tripTemplateId; }
	public UUID getCustomerId() { return _customerId; }
	/**
	 * Loads within this item's tenant on every call, as getActivityAssigningScenario does.
	 */
	public Customer getCustomer() { return getDao(Customer.class).load(_customerId, getTenant()); }
	public UUID getActivityAssigningScenarioId() { return _activityAssigningScenarioId; }
	public Scenario getActivityAssigningScenario() { return getDao(Scenario.class).load(_activityAssigningScenarioId, getTenant()); }
	public int getPosition() { return _position; }
	public EntityState getState() { return _state; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_tripTemplateId = JsonUtility.GetUUID(json, "TripTemplateId", true);
		_customerId = JsonUtility.GetUUID(json, "CustomerId", true);
		_activityAssigningScenarioId = JsonUtility.GetUUID(json, "ActivityAssigningScenarioId", true);
		// Example: JSON without a Position gives position null and _position 0, so
		// TripTemplate.getItems sorts that item before one at position 1.
		Integer position = JsonUtility.GetInteger(json, "Position", true);
		_position = position == null ? 0 : position;
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
	}
}
