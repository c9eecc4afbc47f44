/*
 * Persists one tblDashboard row through ORMLite annotations and fills it from a JSON object with
 * updateFromJson. Each dashboard belongs to a location, uses a style for caption and widths, and
 * is ordered by position among active rows.
 */
package cz.solmetro.amber.dashboard.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dashboard section shown at a location, in position order.
 */
@DatabaseTable(tableName = Dashboard.Fields.TABLE_NAME)
public class Dashboard extends SfaEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * DashboardControl's raw query spells these table and column names out as literals, so
	 * renaming one here also needs that query changed.
	 */
	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblDashboard";

		public static final String LOCATION_ID = "location_id";
		public static final String CAPTION = "caption";
		public static final String STYLE_ID = "style_id";
		public static final String POSITION = "position";
		public static final String STATE = "state";
	}

	@DatabaseField(columnName = Fields.LOCATION_ID, canBeNull = false)
	private UUID _locationId;

	@DatabaseField(columnName = Fields.CAPTION, canBeNull = true)
	private String _caption;

	@DatabaseField(columnName = Fields.STYLE_ID, canBeNull = false)
	private UUID _styleId;

	/**
	 * Display order within a location; DashboardControl sorts by position, then by id to settle
	 * ties.
	 */
	@DatabaseField(columnName = Fields.POSITION, canBeNull = false)
	private int _position;

	/**
	 * Stored through SfaEnumType; DashboardControl only selects rows whose state column holds 'A'.
	 */
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		// Replaces every field, the inherited id included, so nothing from the object's earlier
		// state survives.
		setId(JsonUtility.GetUUID(item, "Id", false));
		this._locationId = JsonUtility.GetUUID(item, "LocationId", false);
		this._caption = JsonUtility.GetString(item, "Caption");
		this._styleId = JsonUtility.GetUUID(item, "StyleId", false);
		this._position = JsonUtility.GetInteger(item, "Position", false);
		this._state = JsonUtility.GetEnum(item, "State", false, EntityState.class);
	}
}
