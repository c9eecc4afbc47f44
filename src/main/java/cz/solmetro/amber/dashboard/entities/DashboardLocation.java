/*
 * Persists a place that dashboards are attached to and fills it from JSON.
 * DashboardLocationIdByCode finds the id of the active row with a given code, and Dashboard rows
 * refer to that id through location_id.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in the app that shows dashboards, found by its code.
 */
@DatabaseTable(tableName = DashboardLocation.Fields.TABLE_NAME)
public class DashboardLocation extends SfaEntity {

	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblDashboardLocation";

		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String STATE = "state";
	}

	/**
	 * Matched by plain equality in SQLite, which compares text case-sensitively by default. The
	 * column is not declared unique here; if two active rows share a code, the lookup takes
	 * whichever row SQLite returns first.
	 */
	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	@DatabaseField(columnName = Fields.NAME, canBeNull = true)
	private String _name;

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(item, "Id", false));
		this._code = JsonUtility.GetString(item, "Code");
		this._name = JsonUtility.GetString(item, "Name");
		this._state = JsonUtility.GetEnum(item, "State", false, EntityState.class);
	}
}
