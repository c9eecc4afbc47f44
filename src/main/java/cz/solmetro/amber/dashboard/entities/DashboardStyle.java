/*
 * Persists display settings used by dashboards: whether the caption shows and how many of a row's
 * 12 columns they span on small and large layouts. The settings are filled from JSON.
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
 * Caption visibility and the widths (of 12 columns) on small and large layouts.
 */
@DatabaseTable(tableName = DashboardStyle.Fields.TABLE_NAME)
public class DashboardStyle extends SfaEntity {

	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblDashboardStyle";

		public static final String SHOW_CAPTION = "show_caption";
		public static final String WIDTH_ON_SM = "width_on_sm";
		public static final String WIDTH_ON_LG = "width_on_lg";
	}

	/**
	 * DashboardControl reads this back as an integer and counts only 1 as shown.
	 */
	@DatabaseField(columnName = Fields.SHOW_CAPTION, canBeNull = false)
	private boolean _showCaption;

	/**
	 * Nullable; DashboardControl's query turns null into 12, so a missing width spans a whole row.
	 */
	@DatabaseField(columnName = Fields.WIDTH_ON_SM, canBeNull = true)
	private Integer _widthOnSm;

	/**
	 * Nullable like the small width, with the same default of 12 in DashboardControl.
	 */
	@DatabaseField(columnName = Fields.WIDTH_ON_LG, canBeNull = true)
	private Integer _widthOnLg;

	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(item, "Id", false));
		this._showCaption = JsonUtility.GetBoolean(item, "ShowCaption", false);
		this._widthOnSm = JsonUtility.GetInteger(item, "WidthOnSm", true);
		this._widthOnLg = JsonUtility.GetInteger(item, "WidthOnLg", true);
	}
}
