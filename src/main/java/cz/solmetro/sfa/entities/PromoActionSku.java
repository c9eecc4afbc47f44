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
 * A SKU, or a SKU category, of a promo action with its discount rate (percent) or action price.
 * Without its own invoice discount flag the action's flag applies.
 */
@DatabaseTable(tableName = "tblPromoActionSku")
public class PromoActionSku extends SfaEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = false, columnName = "promo_action_id", index = true)
	private UUID _promoActionId;
	@DatabaseField(canBeNull = true, columnName = "sku_id", index = true)
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "sku_category_id")
	private UUID _skuCategoryId;
	@DatabaseField(canBeNull = true, columnName = "discount_rate", persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;
	@DatabaseField(canBeNull = true, columnName = "action_price", persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPrice;
	@DatabaseField(canBeNull = true, columnName = "use_customer_invoice_rabat")
	private Boolean _useCustomerInvoiceRabat;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;

	public UUID getPromoActionId() { return _promoActionId; }
	public UUID getSkuId() { return _skuId; }
	public UUID getSkuCategoryId() { return _skuCategoryId; }
	public SfaDecimal getDiscountRate() { return _discountRate; }
	public SfaDecimal getActionPrice() { return _actionPrice; }
	public Boolean getUseCustomerInvoiceRabat() { return _useCustomerInvoiceRabat; }
	public EntityState getState() { return _state; }

	public Sku getSku()
	{
		return _skuId == null ? null : getDao(Sku.class).load(_skuId);
	}

	public SkuCategory getSkuCategory()
	{
		return _skuCategoryId == null ? null : getDao(SkuCategory.class).load(_skuCategoryId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_promoActionId = JsonUtility.GetUUID(json, "PromoActionId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", true);
		_skuCategoryId = JsonUtility.GetUUID(json, "SkuCategoryId", true);
		_discountRate = JsonUtility.GetSfaDecimal(json, "DiscountRate", true);
		_actionPrice = JsonUtility.GetSfaDecimal(json, "ActionPrice", true);
		_useCustomerInvoiceRabat = JsonUtility.GetBoolean(json, "UseCustomerInvoiceRabat", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
	}
}
