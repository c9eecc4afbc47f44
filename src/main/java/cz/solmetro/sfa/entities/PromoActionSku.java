/*
 * Maps one row of a promo action's SKU list and gives it a display form. A row names a SKU or a
 * category by id; getSku and getSkuCategory load them through the DAO on each call, and
 * getAssignedEntity picks which one to show. The Properties constants format the row's values for
 * display, and updateFromJson fills every column from server JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.text.DecimalFormat;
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
	/**
	 * Null on a category row; PromoActionSkuPair and PromoAction.getBySku tell the two kinds of
	 * row apart by this id alone.
	 */
	@DatabaseField(canBeNull = true, columnName = "sku_id", index = true)
	private UUID _skuId;
	@DatabaseField(canBeNull = true, columnName = "sku_category_id")
	private UUID _skuCategoryId;
	/**
	 * Both the rate and the action price may be null; nothing here requires one of them to be set.
	 */
	@DatabaseField(canBeNull = true, columnName = "discount_rate", persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;
	@DatabaseField(canBeNull = true, columnName = "action_price", persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPrice;
	@DatabaseField(canBeNull = true, columnName = "use_customer_invoice_rabat")
	private Boolean _useCustomerInvoiceRabat;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;
	@DatabaseField(canBeNull = true, columnName = "recommended_retail_price", persisterClass = SfaDecimalType.class)
	private SfaDecimal _recommendedRetailPrice;

	public static class Properties
	{
		public static final StringProperty SKU_NAME = new StringProperty(R.string.promo_action_sku_name);
		public static final StringProperty SKU_CODE = new StringProperty(R.string.promo_action_sku_code);
		/**
		 * Two decimal places: 12.5 shows as 12.50.
		 */
		public static final EntityObjectProperty<SfaDecimal> ACTION_PRICE = new EntityObjectProperty<SfaDecimal>(R.string.promo_action_price,
				new SfaDecimalFormatter("0.00", ""));
		/** The rate as a fraction (0.15 is written 15 %). */
		public static final EntityObjectProperty<SfaDecimal> DISCOUNT_RATE = new EntityObjectProperty<SfaDecimal>(R.string.promo_action_discount_rate,
				new SfaDecimalFormatter(new DecimalFormat("0.## %"), ""));
	}

	public UUID getPromoActionId() { return _promoActionId; }
	public UUID getSkuId() { return _skuId; }
	public UUID getSkuCategoryId() { return _skuCategoryId; }
	public SfaDecimal getDiscountRate() { return _discountRate; }
	public SfaDecimal getActionPrice() { return _actionPrice; }
	public Boolean getUseCustomerInvoiceRabat() { return _useCustomerInvoiceRabat; }
	public EntityState getState() { return _state; }
	public SfaDecimal getRecommendedRetailPrice() { return _recommendedRetailPrice; }

	/**
	 * The SKU of the row, else its category, by code and name.
	 */
	public AssignedEntity getAssignedEntity()
	{
		// A row holding a SKU shows the SKU even when it also holds a category.
		Sku sku = getSku();
		if (sku != null)
			return new AssignedEntity(sku.getCode(), sku.getName());
		SkuCategory category = getSkuCategory();
		// A row with neither yields an entity with null code and name rather than null, so callers
		// can read its getters without a check.
		return category == null ? new AssignedEntity(null, null) : new AssignedEntity(category.getCode(), category.getName());
	}

	public static class AssignedEntity
	{
		private final String code;
		private final String name;

		AssignedEntity(String code, String name)
		{
			this.code = code;
			this.name = name;
		}

		public String getCode() { return code; }
		public String getName() { return name; }
	}

	public Sku getSku()
	{
		// A null id returns null without asking the DAO; the category getter below does the same.
		return _skuId == null ? null : getDao(Sku.class).load(_skuId);
	}

	public SkuCategory getSkuCategory()
	{
		return _skuCategoryId == null ? null : getDao(SkuCategory.class).load(_skuCategoryId);
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Id, PromoActionId and State are read as required, matching their non-null columns; every
		// other field may come as null, and a null invoice discount flag stays null rather than
		// turning false.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_promoActionId = JsonUtility.GetUUID(json, "PromoActionId", false);
		_skuId = JsonUtility.GetUUID(json, "SkuId", true);
		_skuCategoryId = JsonUtility.GetUUID(json, "SkuCategoryId", true);
		_discountRate = JsonUtility.GetSfaDecimal(json, "DiscountRate", true);
		_actionPrice = JsonUtility.GetSfaDecimal(json, "ActionPrice", true);
		_useCustomerInvoiceRabat = JsonUtility.GetBoolean(json, "UseCustomerInvoiceRabat", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		_recommendedRetailPrice = JsonUtility.GetSfaDecimal(json, "RecommendedRetailPrice", true);
	}
}
