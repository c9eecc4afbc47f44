/*
 * Link row in tblPresentationSku that ties a presentation to a SKU; both ids are indexed so either
 * side can be looked up, and the row is filled from server JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU a presentation is about.
 */
@DatabaseTable(tableName = "tblPresentationSku")
public class PresentationSku extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "presentation_id", index = true)
	private UUID _presentationId;
	@DatabaseField(canBeNull = false, columnName = "sku_id", index = true)
	private UUID _skuId;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// All three ids are required in the JSON, matching the non-null columns.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_presentationId = JsonUtility.GetUUID(json, "PresentationId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", false);
	}
}
