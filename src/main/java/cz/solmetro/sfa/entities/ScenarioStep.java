/*
 * Maps one step of a scenario, filled from server JSON by updateFromJson, which sets defaults for
 * missing values: position 0 and false for both flags. Scenario.getSteps reads these rows by
 * scenario id, active state and position.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One realization step of a scenario, at its position. A step that blocks until fulfilment keeps
 * the next steps closed while it is not done; one that ignores duties adds no mandatory tasks.
 */
@DatabaseTable(tableName = "tblScenarioStep")
public class ScenarioStep extends SfaEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "scenario_id", index = true)
	private UUID _scenarioId;
	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = true, columnName = "step_type", persisterClass = SfaEnumType.class)
	private ScenarioStepType _stepType;
	/**
	 * A primitive int, so a step sent without a position gets 0 and sorts before steps with
	 * positive positions.
	 */
	@DatabaseField(columnName = "position")
	private int _position;
	/**
	 * Both flags are primitive and turn false when the JSON value is missing or null, since only
	 * Boolean.TRUE sets them.
	 */
	@DatabaseField(columnName = "block_until_fulfillment")
	private boolean _blockUntilFulfillment;
	@DatabaseField(columnName = "ignore_duties")
	private boolean _ignoreDuties;
	/**
	 * The Active default lasts only until updateFromJson, which overwrites it with the JSON value;
	 * a step that is not Active drops out of Scenario.getSteps.
	 */
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;
	/**
	 * Held as raw text; nothing here parses it.
	 */
	@DatabaseField(canBeNull = true, columnName = "arguments")
	private String _arguments;

	public UUID getScenarioId() { return _scenarioId; }
	@Override
	public String getName() { return _name; }
	public ScenarioStepType getStepType() { return _stepType; }
	public int getPosition() { return _position; }
	public boolean getBlockUntilFulfillment() { return _blockUntilFulfillment; }
	public boolean getIgnoreDuties() { return _ignoreDuties; }
	public EntityState getState() { return _state; }
	/** The step's settings as JSON text, e.g. {"DisplayItems":"U"}; null for none. */
	public String getArguments() { return _arguments; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_scenarioId = JsonUtility.GetUUID(json, "ScenarioId", true);
		_name = JsonUtility.GetString(json, "Name", true);
		_stepType = JsonUtility.GetEnum(json, "StepType", true, ScenarioStepType.class);
		Integer position = JsonUtility.GetInteger(json, "Position", true);
		// A missing position becomes 0 instead of failing on unboxing a null Integer.
		_position = position == null ? 0 : position;
		_blockUntilFulfillment = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "BlockUntilFulfillment", true));
		_ignoreDuties = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IgnoreDuties", true));
		_state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
		_arguments = JsonUtility.GetString(json, "Arguments", true);
	}
}
