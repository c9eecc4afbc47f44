/*
 * SkuCatalogueItem maps one row of tblSkuCatalogueItem, which places a SKU in a catalogue with a
 * price per basic unit, a unit, a custom number, a listing flag, a position, validity dates, a
 * state, a discount rate and an item score. Each setter reports the old and new value to
 * requestUpload before assigning. updateFromJson and updateProperties assign fields directly, so
 * server data bypasses that call. finishUpload resets the changed state through setNotChanged. The
 * flexjson @JSON flags include the stored ids and values but exclude the getters that load related
 * entities from their DAOs.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Domain model for SkuCatalogueItem
 */
@DatabaseTable(tableName = SkuCatalogueItem.TABLE_NAME)
public class SkuCatalogueItem extends UploadableEntity implements Serializable {
	private static final long serialVersionUID = 7864971166568222410L;
	public static final String TABLE_NAME = "tblSkuCatalogueItem";

	/**
	 * Column names used by the field annotations below.
	 */
	public static final String FIELD_NAME_SKU_UID = "sku_id";
	public static final String FIELD_NAME_SKU_CATALOGUE_ID = "sku_catalogue_id";
	public static final String FIELD_NAME_PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
	public static final String FIELD_NAME_UNIT_ID = "unit_id";
	public static final String FIELD_NAME_CUSTOM_NUMBER = "custom_number";
	public static final String FIELD_NAME_IS_LISTED = "is_listed";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_VALID_FROM = "valid_from";
	public static final String FIELD_NAME_VALID_TO = "valid_to";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_DISCOUNT_RATE = "discount_rate";
	public static final String FIELD_NAME_ITEM_SCORE = "item_score";
	public static final String FIELD_NAME_VAT_RATE = "vat_rate";

	/**
	 * Indexed, non-null links to the SKU and the catalogue, so rows can be looked up by either id.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_UID, index = true)
	private UUID _skuUid;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_SKU_CATALOGUE_ID, index = true)
	private UUID _skuCatalogueId;

	/**
	 * The column and the JSON key say price per basic unit, while the accessors call it price per
	 * unit.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRICE_PER_BASIC_UNIT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerUnit;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_UNIT_ID)
	private UUID _unitId;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOM_NUMBER)
	private String _customNumber;

	/**
	 * These non-null columns use boxed types, so a null passed to a setter or to updateProperties
	 * reaches the database layer unchanged.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_LISTED)
	private Boolean _isListed;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_POSITION)
	private Integer _position;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_VALID_FROM, persisterClass = SfaDateType.class)
	private SfaDate _validFrom;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_VALID_TO, persisterClass = SfaDateType.class)
	private SfaDate _validTo;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_DISCOUNT_RATE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _discountRate;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_ITEM_SCORE, persisterClass = SfaDecimalType.class)
	private SfaDecimal _itemScore;

	@JSON(include = true)
	public UUID getSkuUid() {
		return this._skuUid;
	}

	/**
	 * requestUpload is called while the field still holds the old value, so it receives both
	 * values. Assigning first would pass the new value twice.
	 */
	public void setSkuUid(UUID skuUid) {
		this.requestUpload(this._skuUid, skuUid);
		this._skuUid = skuUid;
	}

	/**
	 * Excluded from flexjson output so only the SKU id is serialized; each call loads the Sku from
	 * the DAO again.
	 */
	@JSON(include = false)
	public Sku getSku() {
		return (Sku) getDao(Sku.class).load(this._skuUid);
	}

	@JSON(include = true)
	public UUID getSkuCatalogueUid() {
		return this._skuCatalogueId;
	}

	public void setSkuCatalogueUid(UUID skuCatalogueUid) {
		this.requestUpload(this._skuCatalogueId, skuCatalogueUid);
		this._skuCatalogueId = skuCatalogueUid;
	}

	@JSON(include = false)
	public SkuCatalogue getSkuCatalogue() {
		// Loads the catalogue by its stored id each time; nothing is cached on this object.
		return (SkuCatalogue) getDao(SkuCatalogue.class).load(this._skuCatalogueId);
	}

	@JSON(include = true)
	public SfaDecimal getPricePerUnit() {
		return this._pricePerUnit;
	}

	public void setPricePerUnit(SfaDecimal pricePerUnit) {
		this.requestUpload(this._pricePerUnit, pricePerUnit);
		this._pricePerUnit = pricePerUnit;
	}

	@JSON(include = true)
	public UUID getUnitId() {
		return this._unitId;
	}

	public void setUnitId(UUID unitId) {
		this.requestUpload(this._unitId, unitId);
		this._unitId = unitId;
	}

	@JSON(include = false)
	public SkuPackageUnit getUnit() {
		// Resolves _unitId to a SkuPackageUnit through its DAO on each call.
		return (SkuPackageUnit) getDao(SkuPackageUnit.class).load(this._unitId);
	}

	@JSON(include = true)
	public String getCustomNumber() {
		return this._customNumber;
	}

	public void setCustomNumber(String customNumber) {
		this.requestUpload(this._customNumber, customNumber);
		this._customNumber = customNumber;
	}

	@JSON(include = true)
	public Boolean getIsListed() {
		return this._isListed;
	}

	public void setIsListed(Boolean isListed) {
		this.requestUpload(this._isListed, isListed);
		this._isListed = isListed;
	}

	@JSON(include = true)
	public Integer getPosition() {
		return this._position;
	}

	public void setPosition(Integer position) {
		this.requestUpload(this._position, position);
		this._position = position;
	}

	@JSON(include = true)
	public SfaDate getValidFrom() {
		return this._validFrom;
	}

	public void setValidFrom(SfaDate validFrom) {
		this.requestUpload(this._validFrom, validFrom);
		this._validFrom = validFrom;
	}

	@JSON(include = true)
	public SfaDate getValidTo() {
		return this._validTo;
	}

	public void setValidTo(SfaDate validTo) {
		this.requestUpload(this._validTo, validTo);
		this._validTo = validTo;
	}

	@JSON(include = true)
	public EntityState getState() {
		return this._state;
	}

	public void setState(EntityState state) {
		this.requestUpload(this._state, state);
		this._state = state;
	}

	@JSON(include = true)
	public SfaDecimal getDiscountRate() {
		return this._discountRate;
	}

	public void setDiscountRate(SfaDecimal discountRate) {
		this.requestUpload(this._discountRate, discountRate);
		this._discountRate = discountRate;
	}

	@JSON(include = true)
	public SfaDecimal getItemScore() {
		return this._itemScore;
	}

	public void setItemScore(SfaDecimal itemScore) {
		this.requestUpload(this._itemScore, itemScore);
		this._itemScore = itemScore;
	}

	// -- LOGIC --

	/**
	 * Updates this object data from JSON file
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Id is mandatory, and json.getString throws JSONException when it is missing.
		this.setId(UUID.fromString(json.getString("Id")));

		// The optional ids become null when the key is absent or JSON null, since org.json isNull
		// covers both cases.
		UUID skuId = !json.isNull("SkuId") ? UUID.fromString(json.getString("SkuId")) : null;
		UUID catalogueId = !json.isNull("SkuCatalogueId") ? UUID.fromString(json.getString("SkuCatalogueId")) : null;
		SfaDecimal pricePerUnit = JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", true);
		UUID unitId = !json.isNull("UnitId") ? UUID.fromString(json.getString("UnitId")) : null;
		// CustomNumber, IsListed, Position, ValidFrom and ValidTo are read with the throwing
		// getters, so a missing key aborts the update before any field changes.
		String customNumber = json.getString("CustomNumber");
		boolean isListed = json.getBoolean("IsListed");
		int position = json.getInt("Position");
		// Both dates are converted by DateUtils.getSfaDateFromAspJson.
		SfaDate validFrom = DateUtils.getSfaDateFromAspJson(json.getString("ValidFrom"));
		SfaDate validTo = DateUtils.getSfaDateFromAspJson(json.getString("ValidTo"));
		// State is read with the optional flag set to false, unlike the decimals around it.
		EntityState state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		SfaDecimal discountRate = JsonUtility.GetSfaDecimal(json, "DiscountRate", true);

		// All values are parsed before any field is assigned, so a parse error leaves the object
		// as it was.
		this.updateProperties(skuId, catalogueId, pricePerUnit, unitId, customNumber, isListed, position, validFrom, validTo, state,
				discountRate);

		// Item score is assigned here because updateProperties has no parameter for it.
		this._itemScore = JsonUtility.GetSfaDecimal(json, "ItemScore", true);
	}

	/**
	 * Assigns every field except _itemScore directly, without requestUpload, so none of these
	 * changes is reported as an upload change.
	 */
	public void updateProperties(UUID skuId, UUID catalogueId, SfaDecimal pricePerUnit, UUID unitId, String customNumber,
			Boolean isListed, Integer position, SfaDate validFrom, SfaDate validTo, EntityState state,
			SfaDecimal discountRate) {

		this._skuUid = skuId;
		this._skuCatalogueId = catalogueId;
		this._pricePerUnit = pricePerUnit;
		this._unitId = unitId;
		this._customNumber = customNumber;
		this._isListed = isListed;
		this._position = position;
		this._validFrom = validFrom;
		this._validTo = validTo;
		this._state = state;
		this._discountRate = discountRate;
	}

	@Override
	public void finishUpload() {
		this.setNotChanged();
	}
}
