/*
 * Persists one item of a dashboard and fills it from JSON with updateFromJson, which replaces
 * every field and the inherited id. The row points by UUID at its owning dashboard, its data
 * source, an optional configuration, a visualization kind and a style. Position orders items, and
 * state is stored through SfaEnumType.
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
 * One item of a dashboard: its data source, optional configuration source, visualization and style.
 */
@DatabaseTable(tableName = DashboardItem.Fields.TABLE_NAME)
public class DashboardItem extends SfaEntity {

	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblDashboardItem";

		public static final String OWNER_DASHBOARD_ID = "owner_dashboard_id";
		public static final String DATA_SOURCE_ID = "data_source_id";
		public static final String CONFIGURATION_ID = "configuration_id";
		public static final String VISUALIZATION_ID = "visualization_id";
		public static final String STYLE_ID = "style_id";
		public static final String POSITION = "position";
		public static final String STATE = "state";
	}

	/**
	 * Id of the owning tblDashboard row; all items of one dashboard share this value.
	 */
	@DatabaseField(columnName = Fields.OWNER_DASHBOARD_ID, canBeNull = false)
	private UUID _ownerDashboardId;

	@DatabaseField(columnName = Fields.DATA_SOURCE_ID, canBeNull = false)
	private UUID _dataSourceId;

	/**
	 * The one optional reference: the column allows null, and its JSON read passes true where the
	 * other UUID reads pass false.
	 */
	@DatabaseField(columnName = Fields.CONFIGURATION_ID, canBeNull = true)
	private UUID _configurationId;

	/**
	 * Id of a tblDashboardItemVisualization row. VisualizationById turns it into an implementation
	 * and fails on load for an id it does not know.
	 */
	@DatabaseField(columnName = Fields.VISUALIZATION_ID, canBeNull = false)
	private UUID _visualizationId;

	@DatabaseField(columnName = Fields.STYLE_ID, canBeNull = false)
	private UUID _styleId;

	/**
	 * Order of the item among its dashboard's items.
	 */
	@DatabaseField(columnName = Fields.POSITION, canBeNull = false)
	private int _position;

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@Override
	public void updateFromJson(JSONObject item) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(item, "Id", false));
		this._ownerDashboardId = JsonUtility.GetUUID(item, "OwnerDashboardId", false);
		this._dataSourceId = JsonUtility.GetUUID(item, "DataSourceId", false);
		this._configurationId = JsonUtility.GetUUID(item, "ConfigurationId", true);
		this._visualizationId = JsonUtility.GetUUID(item, "VisualizationId", false);
		this._styleId = JsonUtility.GetUUID(item, "StyleId", false);
		this._position = JsonUtility.GetInteger(item, "Position", false);
		this._state = JsonUtility.GetEnum(item, "State", false, EntityState.class);
	}
}
