/*
 * Stores a product row as the server delivers it: code and names, links to type, category, brand,
 * photo and units, price, stock, VAT and two order flags. Related rows are fetched on demand
 * through getDao, either loaded by a stored id or searched with EqualFilter clauses on sku_id;
 * nothing is cached in this object. Stock is held in basic units and converted to another package
 * unit by division. The class has no setters, so within it the fields change only in
 * updateFromJson, which ends with setNotChanged.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCasing;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product (SKU): its names, classification, basic unit, price and stock, all in basic units.
 */
public abstract class SkuBase extends UploadableEntity
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "code")
	private String _code;
	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = true, columnName = "short_name")
	private String _shortName;
	@DatabaseField(canBeNull = true, columnName = "type_id")
	private UUID _typeId;
	@DatabaseField(canBeNull = true, columnName = "category_id")
	private UUID _categoryId;
	@DatabaseField(canBeNull = true, columnName = "brand_id")
	private UUID _brandId;
	@DatabaseField(canBeNull = true, columnName = "hierarchy_level_id")
	private UUID _hierarchyLevelId;
	@DatabaseField(canBeNull = true, columnName = "primary_photo_id")
	private UUID _primaryPhotoId;
	/**
	 * Non-null column that starts Active on new instances; updateFromJson replaces it with the
	 * server's State.
	 */
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state = EntityState.Active;
	@DatabaseField(canBeNull = true, columnName = "basic_unit_id")
	private UUID _basicUnitUid;
	@DatabaseField(canBeNull = true, columnName = "casing_unit_id")
	private UUID _casingUnitId;
	/**
	 * Price of one basic unit; it is nullable and returned as is, unlike the VAT rate, which
	 * getVatRate maps to zero.
	 */
	@DatabaseField(canBeNull = true, columnName = "price_per_basic_unit", persisterClass = SfaDecimalType.class)
	private SfaDecimal _pricePerBasicUnit;
	@DatabaseField(canBeNull = true, columnName = "on_stock_count", persisterClass = SfaDecimalType.class)
	private SfaDecimal _onStockCount;
	@DatabaseField(canBeNull = true, columnName = "vat_rate", persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRate;
	@DatabaseField(canBeNull = false, columnName = "is_for_direct_order")
	private boolean _isForDirectOrder;
	@DatabaseField(canBeNull = false, columnName = "is_for_transfer_order")
	private boolean _isForTransferOrder;

	public String getCode() { return _code; }
	public String getName() { return _name; }
	public String getShortName() { return _shortName; }
	public UUID getTypeId() { return _typeId; }
	public UUID getCategoryId() { return _categoryId; }
	public UUID getBrandId() { return _brandId; }
	public UUID getPrimaryPhotoUid() { return _primaryPhotoId; }
	public EntityState getState() { return _state; }
	public UUID getBasicUnitUid() { return _basicUnitUid; }
	public SfaDecimal getPricePerBasicUnit() { return _pricePerBasicUnit; }
	/** VAT rate in percent, zero when not set. */
	public SfaDecimal getVatRate() { return _vatRate == null ? SfaDecimal.ZERO : _vatRate; }
	public boolean getIsForDirectOrder() { return _isForDirectOrder; }
	public boolean getIsForTransferOrder() { return _isForTransferOrder; }

	public SkuCategory getCategory()
	{
		// Loads by the stored id on each call.
		return getDao(SkuCategory.class).load(_categoryId);
	}

	public SkuBrand getBrand()
	{
		return getDao(SkuBrand.class).load(_brandId);
	}

	/**
	 * The optimization row of this SKU, or null.
	 */
	public SkuOptimization getSkuOptimization()
	{
		// Filters SkuOptimization rows on sku_id equal to this SKU's id; if there are several, the
		// first one in the order the DAO returns them is used.
		List<SkuOptimization> rows = getDao(SkuOptimization.class).getByFilter(new IClause[] { new EqualFilter("sku_id", getId()) });
		return rows.isEmpty() ? null : rows.get(0);
	}

	public SkuPackageUnit getBasicUnit()
	{
		return getDao(SkuPackageUnit.class).load(_basicUnitUid);
	}

	/**
	 * The casing unit id, or null when the SKU has none.
	 */
	public UUID getCasingUnitIdSafe()
	{
		return _casingUnitId;
	}

	public List<SkuCasing> getSkuCasings()
	{
		// Returns only casings whose state is Active.
		return getDao(SkuCasing.class).getByFilter(new IClause[] {
				new EqualFilter("sku_id", getId()), new EqualFilter("state", EntityState.Active) });
	}

	/**
	 * Stock in the given unit: the stock in basic units divided by the unit's basic unit count,
	 * e.g. 24 on stock with 6 per unit gives 4. Without a unit or count, in basic units.
	 */
	public SfaDecimal getOnStockCount(SkuPackage unit)
	{
		// A missing stock count counts as zero, so a SKU without stock data reports zero in any
		// unit.
		SfaDecimal count = _onStockCount == null ? SfaDecimal.ZERO : _onStockCount;
		// The zero check prevents division by zero: a unit whose basic unit count is null or 0
		// falls back to the count in basic units, so 24 stays 24.
		if (unit != null && unit.getBasicUnitCount() != null && !unit.getBasicUnitCount().equals(SfaDecimal.ZERO))
		{
			return count.divide(unit.getBasicUnitCount());
		}
		return count;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		setId(JsonUtility.GetUUID(json, "Id", false));
		_code = JsonUtility.GetString(json, "Code");
		_name = JsonUtility.GetString(json, "Name");
		_shortName = JsonUtility.GetString(json, "ShortName");
		_typeId = JsonUtility.GetUUID(json, "TypeId", true);
		_categoryId = JsonUtility.GetUUID(json, "CategoryId", true);
		_brandId = JsonUtility.GetUUID(json, "BrandId", true);
		_hierarchyLevelId = JsonUtility.GetUUID(json, "HierarchyLevelId", true);
		_primaryPhotoId = JsonUtility.GetUUID(json, "PrimaryPhotoId", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		_basicUnitUid = JsonUtility.GetUUID(json, "BasicUnitId", true);
		// Read back through getCasingUnitIdSafe, which returns it unchanged, null included.
		_casingUnitId = JsonUtility.GetUUID(json, "CasingUnitId", true);
		_pricePerBasicUnit = JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", true);
		_onStockCount = JsonUtility.GetSfaDecimal(json, "OnStockCount", true);
		_vatRate = JsonUtility.GetSfaDecimal(json, "VatRate", true);
		Boolean direct = JsonUtility.GetBoolean(json, "IsForDirectOrder", true);
		// A null or missing flag becomes false, since the field is primitive and its column
		// non-null; IsForTransferOrder below follows the same rule.
		_isForDirectOrder = direct != null && direct;
		Boolean transfer = JsonUtility.GetBoolean(json, "IsForTransferOrder", true);
		_isForTransferOrder = transfer != null && transfer;
		// Runs after every field, the id included, has been replaced.
		setNotChanged();
	}
}
