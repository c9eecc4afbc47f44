/*
 * Persists the visualization kinds; each row carries only an id and an optional name, filled from
 * JSON.
 */
package cz.solmetro.amber.dashboard.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kind of visualization; its id selects the implementation (VisualizationById).
 */
@DatabaseTable(tableName = DashboardItemVisualization.Fields.TABLE_NAME)
public class DashboardItemVisualization extends SfaEntity {

	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblDashboardItemVisualization";

		public static final String NAME = "name";
	}

	/**
	 * For display only: VisualizationById picks the implementation by id, so changing a name
	 * changes no behaviour.
	 */
	@DatabaseField(columnName = Fields.NAME, canBeNull = true)
	private String _name;

	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(item, "Id", false));
		this._name = JsonUtility.GetString(item, "Name");
	}
}
