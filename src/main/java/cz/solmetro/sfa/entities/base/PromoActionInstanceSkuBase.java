/*
 * Stores one SKU line of a promo action instance, linking the instance and the promo SKU by id and
 * holding the action values next to the values checked in the store. A new line is built from an
 * instance and a promo SKU: the recommended retail price becomes the action price, the SKU's
 * discount rate is copied, and the line goes to requestUpload. In this class the status and the
 * two checked values are filled only by updateFromJson, and only the status check has a setter.
 * Properties describes how the values are labelled and formatted for display.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.SfaDecimalFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionSku;

import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU checked in a promo action instance: the action's price and discount rate (percent) and the
 * values found in the store, its status and whether the check passed (null while not checked).
 */
public abstract class PromoActionInstanceSkuBase extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Display descriptors: each pairs a string resource label with a formatter whose second
	 * argument is the text shown for a null value, empty for the action values and "?" for the
	 * checked ones.
	 */
	public static class Properties
	{
		public static final StringProperty STATUS = new StringProperty(R.string.promo_action_sku_status);
		/**
		 * Two fixed decimals, e.g. 12.5 shows as 12.50; a null action price shows as empty text.
		 */
		public static final EntityObjectProperty<SfaDecimal> ACTION_PRICE = new EntityObjectProperty<SfaDecimal>(R.string.promo_action_price,
				new SfaDecimalFormatter("0.00", ""));
		/** The found price; shown as "?" while not found. */
		public static final EntityObjectProperty<SfaDecimal> ACTION_PRICE_CHECK_AS_LABEL = new EntityObjectProperty<SfaDecimal>(
				R.string.promo_action_price_check, new SfaDecimalFormatter("0.00", "?"));
		/** Rates as fractions (0.15 is written 15 %). */
		public static final EntityObjectProperty<SfaDecimal> DISCOUNT_RATE = new EntityObjectProperty<SfaDecimal>(R.string.promo_action_discount_rate,
				new SfaDecimalFormatter(new DecimalFormat("0.## %"), ""));
		/**
		 * DecimalFormat's percent sign multiplies by 100 and keeps at most two decimals, so 0.1234
		 * shows as 12.34 % (with the locale's decimal separator) and a null checked rate as "?".
		 */
		public static final EntityObjectProperty<SfaDecimal> DISCOUNT_RATE_CHECK_AS_LABEL = new EntityObjectProperty<SfaDecimal>(
				R.string.promo_action_discount_rate_check, new SfaDecimalFormatter(new DecimalFormat("0.## %"), "?"));
	}

	/**
	 * Both link columns reject null; the no-argument constructor leaves them unset until
	 * updateFromJson fills them.
	 */
	@DatabaseField(canBeNull = false, columnName = "promo_action_instance_id", index = true)
	private UUID _promoActionInstanceId;
	@DatabaseField(canBeNull = false, columnName = "promo_action_sku_id")
	private UUID _promoActionSkuId;
	@DatabaseField(canBeNull = true, columnName = "status")
	private String _status;
	@DatabaseField(canBeNull = true, columnName = "status_check")
	private Boolean _statusCheck;
	@DatabaseField(canBeNull = true, columnName = "action_price", persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPrice;
	@DatabaseField(canBeNull = true, columnName = "action_price_check", persisterClass = SfaDecimalType.class)
	private SfaDecimal _actionPriceCheck;
	@DatabaseField(canBeNull = true, columnName = "discount_rate", persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;
	@DatabaseField(canBeNull = true, columnName = "discount_rate_check", persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRateCheck;

	protected PromoActionInstanceSkuBase()
	{
	}

	/**
	 * The status and all checked values start as null. requestUpload() runs only after the ids,
	 * the price and the rate are set.
	 */
	protected PromoActionInstanceSkuBase(PromoActionInstance instance, PromoActionSku promoActionSku)
	{
		_promoActionInstanceId = instance.getId();
		_promoActionSkuId = promoActionSku.getId();
		_actionPrice = promoActionSku.getRecommendedRetailPrice();
		_discountRate = promoActionSku.getDiscountRate();
		requestUpload();
	}

	public UUID getPromoActionInstanceId() { return _promoActionInstanceId; }
	public UUID getPromoActionSkuId() { return _promoActionSkuId; }
	public String getStatus() { return _status; }
	public Boolean getStatusCheck() { return _statusCheck; }
	/**
	 * Takes a primitive boolean, so it can set true or false but never put the field back to null;
	 * the old value goes to requestUpload before the assignment.
	 */
	public void setStatusCheck(boolean value) { requestUpload(_statusCheck, value); _statusCheck = value; }
	public SfaDecimal getActionPrice() { return _actionPrice; }
	public SfaDecimal getActionPriceCheck() { return _actionPriceCheck; }
	public SfaDecimal getDiscountRate() { return _discountRate; }
	public SfaDecimal getDiscountRateCheck() { return _discountRateCheck; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_promoActionInstanceId = JsonUtility.GetUUID(json, "PromoActionInstanceId", false);
		_promoActionSkuId = JsonUtility.GetUUID(json, "PromoActionSkuId", false);
		_status = JsonUtility.GetString(json, "Status", true);
		_statusCheck = JsonUtility.GetBoolean(json, "StatusCheck", true);
		_actionPrice = JsonUtility.GetSfaDecimal(json, "ActionPrice", true);
		_actionPriceCheck = JsonUtility.GetSfaDecimal(json, "ActionPriceCheck", true);
		_discountRate = JsonUtility.GetSfaDecimal(json, "DiscountRate", true);
		_discountRateCheck = JsonUtility.GetSfaDecimal(json, "DiscountRateCheck", true);
		// Every column, the ids included, has been overwritten by this point, so the call also
		// replaces a status check set earlier through setStatusCheck.
		setNotChanged();
	}
}
