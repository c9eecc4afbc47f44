/*
 * Maps a scenario row, reads it from server JSON, and reaches related rows through the DAO: the
 * activity type and icon are loaded by id on each getter call, and getSteps queries the scenario's
 * steps. The name serves both the name provider and toString.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scenario of activities: the activity type it creates, its realization steps and its icon;
 * customers are in its scope through customer scope definitions, areas through its area scope set.
 */
@DatabaseTable(tableName = "tblScenario")
public class Scenario extends SfaEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	/**
	 * The ACTIVE default holds only until updateFromJson runs, which replaces it with the value
	 * from the JSON.
	 */
	@DatabaseField(canBeNull = true, columnName = "state", persisterClass = SfaEnumType.class)
	private ScenarioState _state = ScenarioState.ACTIVE;
	@DatabaseField(canBeNull = true, columnName = "related_activity_type_id")
	private UUID _relatedActivityTypeId;
	@DatabaseField(canBeNull = true, columnName = "icon_id")
	private UUID _iconId;
	@DatabaseField(columnName = "enable_realization_on_mobile_client")
	private boolean _enableRealizationOnMobileClient = true;
	@DatabaseField(canBeNull = true, columnName = "area_scopes_id")
	private UUID _areaScopesId;
	/**
	 * Boxed, so null (not sent) stays apart from an explicit false.
	 */
	@DatabaseField(canBeNull = true, columnName = "excluded_from_map")
	private Boolean _excludedFromMap;

	@Override
	public String getName() { return _name; }
	public ScenarioState getState() { return _state; }
	public UUID getRelatedActivityTypeId() { return _relatedActivityTypeId; }
	public ActivityType getRelatedActivityType() { return getDao(ActivityType.class).load(_relatedActivityTypeId); }
	public UUID getIconId() { return _iconId; }
	public Blob getIcon() { return getDao(Blob.class).load(_iconId); }
	public boolean getEnableRealizationOnMobileClient() { return _enableRealizationOnMobileClient; }
	public UUID getAreaScopesId() { return _areaScopesId; }
	public Boolean getExcludedFromMap() { return _excludedFromMap; }

	/**
	 * The active realization steps, by position.
	 */
	public List<ScenarioStep> getSteps()
	{
		// Only steps with this scenario's id and Active state, by position ascending; steps of
		// equal position have no set order between them.
		return getDao(ScenarioStep.class).getByFilter(new IClause[] {
				new EqualFilter("scenario_id", getId()),
				new EqualFilter("state", EntityState.Active),
				new SortingClause("position", SortingDirection.ASC) });
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_name = JsonUtility.GetString(json, "Name");
		_state = JsonUtility.GetEnum(json, "State", true, ScenarioState.class);
		_relatedActivityTypeId = JsonUtility.GetUUID(json, "RelatedActivityTypeId", true);
		_iconId = JsonUtility.GetUUID(json, "IconId", true);
		// Reversed from the other flags: !Boolean.FALSE.equals gives true for true, null or a
		// missing value, and false only for an explicit false, keeping the field's true default.
		_enableRealizationOnMobileClient = !Boolean.FALSE.equals(JsonUtility.GetBoolean(json, "EnableRealizationOnMobileClient", true));
		_areaScopesId = JsonUtility.GetUUID(json, "AreaScopesId", true);
		_excludedFromMap = JsonUtility.GetBoolean(json, "ExcludedFromMap", true);
	}

	@Override
	public String toString() { return _name; }
}
