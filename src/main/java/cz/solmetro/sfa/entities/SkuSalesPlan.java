/*
 * Maps one month of a SKU's plan, holding the SKU id, month, year, planned pieces, planned
 * turnover and state. Every column is filled from the server's JSON. There are no getters, so the
 * shown code only writes these fields.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A month of a SKU's sales plan (catalogue from the server): planned pieces and turnover.
 */
@DatabaseTable(tableName = "tblSkuSalesPlan")
public class SkuSalesPlan extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "sku_id", index = true)
	private UUID _skuId;
	/**
	 * Month and year are two separate primitive ints rather than one date value, so the columns
	 * always hold a number.
	 */
	@DatabaseField(canBeNull = false, columnName = "month")
	private int _month;
	@DatabaseField(canBeNull = false, columnName = "year")
	private int _year;
	@DatabaseField(canBeNull = false, columnName = "pcs_plan", persisterClass = SfaDecimalType.class)
	private SfaDecimal _pcsPlan;
	@DatabaseField(canBeNull = false, columnName = "turnover_plan", persisterClass = SfaDecimalType.class)
	private SfaDecimal _turnoverPlan;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Every key is read with the flag false, which matches the columns here: all of them are
		// declared non-null.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
		_month = JsonUtility.GetInteger(json, "Month", false);
		_year = JsonUtility.GetInteger(json, "Year", false);
		_pcsPlan = JsonUtility.GetSfaDecimal(json, "PcsPlan", false);
		_turnoverPlan = JsonUtility.GetSfaDecimal(json, "TurnoverPlan", false);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
	}
}
