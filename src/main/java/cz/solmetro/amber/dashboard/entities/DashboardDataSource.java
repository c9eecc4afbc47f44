/*
 * Persists a data source row, a caption plus SELECT statement text, and fills it from JSON with
 * updateFromJson. Dashboard items refer to it by id through their data_source_id column.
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
 * A SELECT statement with placeholders that feeds a dashboard item.
 */
@DatabaseTable(tableName = DashboardDataSource.Fields.TABLE_NAME)
public class DashboardDataSource extends SfaEntity {

	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblDashboardDataSource";

		public static final String CAPTION = "caption";
		public static final String VALUES_SELECT_STMT = "values_select_stmt";
	}

	@DatabaseField(columnName = Fields.CAPTION, canBeNull = true)
	private String _caption;

	/**
	 * The column is not null in the table, and the statement text is kept exactly as the JSON
	 * gives it.
	 */
	@DatabaseField(columnName = Fields.VALUES_SELECT_STMT, canBeNull = false)
	private String _valuesSelectStmt;

	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		// Only these three values are read; both strings use the two-argument GetString.
		setId(JsonUtility.GetUUID(item, "Id", false));
		this._caption = JsonUtility.GetString(item, "Caption");
		this._valuesSelectStmt = JsonUtility.GetString(item, "ValuesSelectStmt");
	}
}
