/*
 * Sku adds its own columns to the SkuBase columns stored in tblSku, fills them from server JSON
 * after the base fields, and offers derived values that it loads on demand through the application
 * DAOs: country, category path, active packages and photo path. It also checks requested amounts
 * against stock or against the current user's store, and converts between package units.
 * getSubUnitsCount walks the chain of SkuPackage rows from one unit down to a target unit and
 * multiplies their sub-unit counts. getOnStoreCount and getCasingQuantities build on these
 * conversions.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.SkuBase;
import cz.solmetro.sfa.entities.base.SkuQuantityCollection;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSku")
public class Sku extends SkuBase implements Serializable, INameProvider {
	private static final long serialVersionUID = 7329854772798813021L;

	@DatabaseField(canBeNull = false, columnName = Sku.Fields.CIT_CATEGORY)
	private String citCategory;

	/**
	 * Purchase Price
	 */
	@DatabaseField(canBeNull = true, columnName = Sku.Fields.PURCHASE_PRICE, persisterClass = SfaDecimalType.class)
	private SfaDecimal purchasePrice;

	/**
	 * Stored as null when absent, but getExternalName turns null into an empty string.
	 */
	@DatabaseField(canBeNull = true, columnName = "external_name")
	private String externalName;
	@DatabaseField(canBeNull = true, columnName = "country_of_origin_id")
	private UUID countryOfOriginId;
	@DatabaseField(canBeNull = false, columnName = "is_important")
	private boolean isImportant;
	@DatabaseField(canBeNull = true, columnName = "shelf_life_in_months")
	private Integer shelfLifeInMonths;
	@DatabaseField(canBeNull = true, columnName = "volume", persisterClass = SfaDecimalType.class)
	private SfaDecimal volume;
	@DatabaseField(canBeNull = true, columnName = "volume_unit")
	private String volumeUnit;
	@DatabaseField(canBeNull = true, columnName = "web_page_address")
	private String webPageAddress;

	public String getExternalName() { return externalName == null ? "" : externalName; }
	public UUID getCountryOfOriginId() { return countryOfOriginId; }
	/**
	 * Queries the Country DAO on every call instead of caching, and returns null when no country
	 * id is set.
	 */
	public Country getCountryOfOrigin() { return countryOfOriginId == null ? null : Application.getInstance().getDao(Country.class).load(countryOfOriginId); }
	public boolean getIsImportant() { return isImportant; }
	public Integer getShelfLifeInMonths() { return shelfLifeInMonths; }
	public SfaDecimal getVolume() { return volume; }
	public String getVolumeUnit() { return volumeUnit; }
	public String getWebPageAddress() { return webPageAddress; }

	/**
	 * The price of the basic unit with the VAT rate (percent) added, at the price digits.
	 */
	public SfaDecimal getPricePerBasicUnitWithVAT() {
		// Worked example: a price of 100 with a VAT rate of 21 gives 100 × (1 + 21/100) = 121,
		// then scaled to Setting's price rounding digits. A null price gives null.
		return getPricePerBasicUnit() == null ? null : getPricePerBasicUnit().multiply(SfaDecimal.ONE.add(getVatRate().divide(100))).setScale(Setting.getRoundingDigits_Price());
	}

	/**
	 * The category's name after its parent's, e.g. "Oils / Motor oils"; empty without a category.
	 */
	public String getCategoryWithParentText() {
		SkuCategory category = getCategory();
		if (category == null)
			return "";
		// Only one parent level is shown, so a grandparent category never appears in the text.
		SkuCategory parent = category.getParentId() == null ? null : Application.getInstance().getDao(SkuCategory.class).load(category.getParentId());
		return parent == null ? category.getName() : parent.getName() + " / " + category.getName();
	}

	/**
	 * The SKU's active packages.
	 */
	public List<SkuPackage> getPackages() {
		SkuPackageFilter filter = new SkuPackageFilter();
		// Matches this SKU's id and the Active state only, in the order the DAO returns.
		filter.skuUid = getId();
		filter.state = EntityState.Active;
		return Application.getInstance().getDao(SkuPackage.class).getByFilter(filter);
	}

	public String getPrimaryPhotoLocalPath() {
		// Null when the SKU has no primary photo id or no Blob row exists for it.
		Blob blob = getPrimaryPhotoUid() == null ? null : Application.getInstance().getDao(Blob.class).load(getPrimaryPhotoUid());
		return blob == null ? null : blob.getLocalPath();
	}

	public String getCitCategory() {
		return citCategory;
	}

	public SfaDecimal getPurchasePrice() {
		return this.purchasePrice;
	}

	@Override
	public void updateFromJson(JSONObject skuData) throws JSONException, SQLException, SfaException {
		// The base fields are read first, then only the columns declared in this class.
		super.updateFromJson(skuData);

		// Unlike the keys below, CitCategory is read without the optional flag, matching its
		// non-null column.
		this.citCategory = JsonUtility.GetString(skuData, "CitCategory");

		this.purchasePrice = JsonUtility.GetSfaDecimal(skuData, "PurchasePrice", true);
		this.externalName = JsonUtility.GetString(skuData, "ExternalName", true);
		this.countryOfOriginId = JsonUtility.GetUUID(skuData, "CountryOfOriginId", true);
		// A missing or null IsImportant becomes false, since the column is a non-null primitive.
		this.isImportant = Boolean.TRUE.equals(JsonUtility.GetBoolean(skuData, "IsImportant", true));
		this.shelfLifeInMonths = JsonUtility.GetInteger(skuData, "ShelfLifeInMonths", true);
		this.volume = JsonUtility.GetSfaDecimal(skuData, "Volume", true);
		this.volumeUnit = JsonUtility.GetString(skuData, "VolumeUnit", true);
		this.webPageAddress = JsonUtility.GetString(skuData, "WebPageAddress", true);
	}

	/**
	 * Column names used by the annotations above, alongside the names inherited from
	 * UploadableEntity.Fields.
	 */
	public static class Fields extends UploadableEntity.Fields {
		public static final String CIT_CATEGORY = "cit_category";
		public static final String PURCHASE_PRICE = "purchase_price";
	}

	/**
	 * @param amount
	 * @return true when there are enough items on stock, example:<br />
	 *         amount = 1, amountOnStock = 2, checkStock(1) returns true<br />
	 *         amount = 2, amountOnStock = 1, checkStock(2) returns false
	 */
	public boolean checkStock(SfaDecimal amount, SkuPackage unit) {
		// Truth table: with a null amount the result is true only when stock is non-zero (null, 5
		// → true; null, 0 → false). With an amount it is true when amount ≤ stock (3, 5 → true; 3,
		// 0 → false).
		if (amount != null || !getOnStockCount(unit).equals(SfaDecimal.ZERO)) {
			if (amount == null || !amount.moreThan(getOnStockCount(unit))) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * @param amount
	 * @return true when there are enough items in store, example:<br />
	 *         amount = 1, amountInStore = 2, checkStore(1) returns true<br />
	 *         amount = 2, amountInStore = 1, checkStore(2) returns false
	 */
	public boolean checkStore(SfaDecimal amount, SkuPackage unit) {
		// Despite its name, this variable holds the store count, and the same null and comparison
		// rules as checkStock apply.
		SfaDecimal amountOnStock = getOnStoreCount(unit);

		if (amount != null || !amountOnStock.equals(SfaDecimal.ZERO)) {
			if (amount == null || !amount.moreThan(amountOnStock)) {
				return true;
			}

			return false;
		}

		return false;
	}

	public SfaDecimal getOnStoreCount(SkuPackage unit) {
		// A null unit uses the raw basic-unit count. Otherwise the unit must either carry a
		// basicUnitCount or be the SKU's basic unit, and a zero basicUnitCount is rejected so the
		// division below never divides by zero. Any other unit yields zero.
		if (unit == null
				|| ((unit.getBasicUnitCount() != null || (getBasicUnitUid() != null && getBasicUnitUid().equals(unit.getUnitUid())))
				&& (unit.getBasicUnitCount() == null || !unit.getBasicUnitCount().equals(SfaDecimal.ZERO)))) {
			// Reads the current user's store, counting only items with the SALE purpose, in basic
			// units.
			SkuStore store = SkuStore.getUserStore(User.getCurrentId());
			SfaDecimal onStoreCount = store.getOnStoreCount(getId(), CatalogContainer.SkuStoreItemPurposes.SALE);

			if (unit != null && unit.getBasicUnitCount() != null) {
				// Example: 24 in store with a package of 6 basic units returns 4.
				return onStoreCount.divide(unit.getBasicUnitCount());
			}

			return onStoreCount;
		}
		return SfaDecimal.ZERO;
	}

	/**
	 * For each casing, amount is converted into basic units through the unit package chain. The
	 * result is divided by the casing's amount times the basic units in the casing unit, and the
	 * quotient is floored. Example: 50 pieces (unitCount 1), casing amount 12, casingCount 1 →
	 * 4.16 → 4 casings. Casings that round to zero are not added. unit and amount must be
	 * non-null.
	 */
	public SkuQuantityCollection getCasingQuantities(SfaDecimal amount, SkuPackage unit) {
		SkuQuantityCollection quantities = new SkuQuantityCollection();
		for (SkuCasing skuCasing : this.getSkuCasings()) {
			// Neither conversion depends on skuCasing, so the same values are recomputed on each
			// pass, and a null from either skips the casing.
			SfaDecimal unitCount = getSubUnitsCount(unit.getUnitUid(), this.getBasicUnitUid(), this.getId());

			if (unitCount == null)
				continue;

			SfaDecimal casingCount = getSubUnitsCount(getCasingUnitIdSafe(), this.getBasicUnitUid(), this.getId());

			if (casingCount == null)
				continue;

			SfaDecimal inUnit = amount.multiply(unitCount);
			SfaDecimal inCasingCount = inUnit.divide(skuCasing.getAmount().multiply(casingCount));
			// Flooring goes through double, so only whole casings are counted.
			int casingCountI = (int) Math.floor(inCasingCount.doubleValue());

			if (casingCountI > 0) {
				SfaDecimal casingCnt = new SfaDecimal(casingCountI);
				quantities.add(skuCasing.getCasing(), casingCnt);
			}
		}
		return quantities;
	}

	/**
	 * Starts from the package whose unit is subUnitId and repeatedly steps to the package of its
	 * sub-unit, multiplying the sub-unit counts until the target unit is reached. Example: carton
	 * = 4 packs and pack = 6 pieces gives carton → piece = 24. If the start equals the target, the
	 * result is 1. If the chain ends before the target, the product so far is returned. The result
	 * is null when no starting package exists.
	 */
	private SfaDecimal getSubUnitsCount(UUID subUnitId, UUID targetUnitId, UUID skuId) {
		if (subUnitId == null)
			return null;

		SkuPackage currentPackage = getPackageFor(skuId, subUnitId);

		if (currentPackage == null)
			return null;

		SfaDecimal subUnitCount = SfaDecimal.ONE;

		int iterations = 0;
		while (!EqualUtils.areEqual(targetUnitId, subUnitId) && currentPackage != null) {
			// The check runs before the increment, so at most 31 steps succeed before the chain is
			// treated as cyclic.
			if (iterations > 30)
				throw new RuntimeException("BasicUnitPackage iteration is probably recurrent");

			iterations++;

			subUnitId = currentPackage.getSubUnitUid();

			// A package in the chain without a sub-unit count cannot be converted, so the walk
			// throws instead of guessing.
			if (currentPackage.getSubUnitCount() == null)
				throw new RuntimeException("SubUnitCount for package " + currentPackage.getId().toString() + " is not found");

			subUnitCount = subUnitCount.multiply(currentPackage.getSubUnitCount());

			currentPackage = getPackageFor(skuId, subUnitId);
		}
		return subUnitCount;
	}

	/**
	 * Takes the first package matching the SKU and unit in DAO order, whatever its state. Null ids
	 * or no match give null.
	 */
	private SkuPackage getPackageFor(UUID skuId, UUID subUnitId) {
		if (skuId == null || subUnitId == null)
			return null;

		SkuPackageFilter packageFilter = new SkuPackageFilter();
		packageFilter.skuUid = skuId;
		packageFilter.unitUid = subUnitId;

		List<SkuPackage> packages = getDao(SkuPackage.class).getByFilter(packageFilter);

		if (packages.size() > 0)
			return packages.get(0);

		return null;
	}
}
