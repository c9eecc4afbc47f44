/*
 * Maps a promo action row and answers what pricing and checks ask of it. The instance methods read
 * the action's active SKU rows through the DAO on each call: getPromoActionSkus queries them,
 * getBySku picks the row for one SKU, and containsSku only tests that result. The static
 * getAvailable builds the clauses for the actions offered to one customer on one date.
 * updateFromJson fills every column from server JSON.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.ScopeHoldsCustomerFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promo action as the prices read it: its SKUs (or categories) with their discount or action
 * price, whether it starts from the SKU's basic price and whether the customer's invoice discount
 * applies. It runs for the customers of its scope between two dates.
 */
@DatabaseTable(tableName = PromoAction.TABLE_NAME)
public class PromoAction extends SfaEntity
{
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "tblPromoAction";

	@DatabaseField(canBeNull = true, columnName = "code")
	private String _code;
	@DatabaseField(canBeNull = true, columnName = "name")
	private String _name;
	@DatabaseField(canBeNull = false, columnName = "use_sku_basic_price")
	private boolean _useSkuBasicPrice;
	@DatabaseField(canBeNull = false, columnName = "use_customer_invoice_rabat")
	private boolean _useCustomerInvoiceRabat;
	/**
	 * Kept apart from actionFrom and actionTo: isValidForCheck reads only those two, never these.
	 */
	@DatabaseField(canBeNull = true, columnName = "valid_from", persisterClass = SfaDateType.class)
	private SfaDate _validFrom;
	@DatabaseField(canBeNull = true, columnName = "valid_to", persisterClass = SfaDateType.class)
	private SfaDate _validTo;
	@DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
	private EntityState _state;
	@DatabaseField(canBeNull = true, columnName = "action_type_id")
	private UUID _actionTypeId;
	@DatabaseField(canBeNull = true, columnName = "promotion_mode_id")
	private UUID _promotionModeId;
	@DatabaseField(canBeNull = true, columnName = "action_from", persisterClass = SfaDateType.class)
	private SfaDate _actionFrom;
	@DatabaseField(canBeNull = true, columnName = "action_to", persisterClass = SfaDateType.class)
	private SfaDate _actionTo;
	@DatabaseField(canBeNull = false, columnName = "is_check_mandatory")
	private boolean _isCheckMandatory;

	public String getCode() { return _code; }
	public String getName() { return _name; }
	public boolean getUseSkuBasicPrice() { return _useSkuBasicPrice; }
	public boolean getUseCustomerInvoiceRabat() { return _useCustomerInvoiceRabat; }
	public SfaDate getValidFrom() { return _validFrom; }
	public SfaDate getValidTo() { return _validTo; }
	public EntityState getState() { return _state; }
	public PromoActionType getActionType() { return getDao(PromoActionType.class).load(_actionTypeId); }
	public UUID getPromotionModeUid() { return _promotionModeId; }
	public PromotionMode getPromotionMode() { return getDao(PromotionMode.class).load(_promotionModeId); }
	public SfaDate getActionFrom() { return _actionFrom; }
	public SfaDate getActionTo() { return _actionTo; }
	public boolean getIsCheckMandatory() { return _isCheckMandatory; }

	/**
	 * Whether the action runs in the store on the date (between action from and to, an open end
	 * counting as no limit), so it can be checked then.
	 */
	public boolean isValidForCheck(SfaDate date)
	{
		// Both ends are inclusive: an action from day 10 to day 20 passes on day 10 and on day 20
		// and fails on day 21; a null date always fails.
		return date != null && (_actionFrom == null || _actionFrom.compareTo(date) <= 0) && (_actionTo == null || _actionTo.compareTo(date) >= 0);
	}

	/**
	 * Only rows with this action's id and Active state come back; the class parameter lets a
	 * caller read the rows through the DAO of a PromoActionSku subclass.
	 */
	public <T extends PromoActionSku> List<T> getPromoActionSkus(Class<T> type)
	{
		return getDao(type).getByFilter(new IClause[] {
				new EqualFilter("promo_action_id", getId()), new EqualFilter("state", EntityState.Active) });
	}

	/**
	 * The row of the SKU itself, else the first row of a category holding the SKU's category; null
	 * when the action has neither.
	 */
	public PromoActionSku getBySku(Sku sku)
	{
		// Holds the first matching category row while the loop goes on looking for a row of the
		// SKU itself, which wins wherever it stands in the list.
		PromoActionSku byCategory = null;
		// The SKU must not be null; its category may be, and then only a row of the SKU itself can
		// match.
		SkuCategory category = sku.getCategory();
		for (PromoActionSku row : getPromoActionSkus(PromoActionSku.class))
		{
			if (sku.getId().equals(row.getSkuId()))
				return row;
			// Only a row with no SKU but a category counts as a category row, and only the first
			// one that matches is kept.
			if (byCategory == null && row.getSkuId() == null && row.getSkuCategoryId() != null && category != null)
			{
				SkuCategory rowCategory = row.getSkuCategory();
				// A category row matches when the SKU category's hierarchy path holds the row
				// category's index between slashes, so an ancestor category matches too: for the
				// path /3/7/12/, a row on index 7 matches, while a row on index 1 does not, as /1/
				// is not in the path.
				if (rowCategory != null && category.getHierarchyPath() != null
						&& category.getHierarchyPath().contains("/" + rowCategory.getHierarchyIndex() + "/"))
					byCategory = row;
			}
		}
		return byCategory;
	}

	public boolean containsSku(Sku sku)
	{
		return getBySku(sku) != null;
	}

	/**
	 * The active actions valid on the date whose scope takes in the customer, by name; only those of
	 * the given ids when ids are given.
	 */
	public static <T extends PromoAction> List<T> getAvailable(Class<T> type, UUID customerId, SfaDate date, List<UUID> promoActionIds)
	{
		// With no customer there is no scope to test, so an empty, modifiable list comes back
		// without a query.
		if (customerId == null)
			return new ArrayList<>();
		List<IClause> clauses = new ArrayList<>();
		// The clauses validOn returns for the date and the scope filter come first; the scope
		// filter gets the server type of PromoAction and this table's id column to tie actions to
		// the customer.
		for (IClause clause : ValidSkuCatalogueItems.validOn(date, new ScopeHoldsCustomerFilter(
				SfaApp.getInstance().getServerType(PromoAction.class), TABLE_NAME + ".id", customerId)))
			clauses.add(clause);
		// A null id list leaves the ids unrestricted; a non-null one narrows the result to those
		// ids.
		if (promoActionIds != null)
			clauses.add(new InFilter("id", promoActionIds));
		clauses.add(new LocalizedColumnSorting("name", SortingDirection.ASC));
		return SfaApp.getInstance().getDao(type).getByFilter(clauses.toArray(new IClause[0]));
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException
	{
		// Id and State are read as required, matching their non-null columns, while dates and the
		// type and mode ids are read as optional.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_code = JsonUtility.GetString(json, "Code");
		_name = JsonUtility.GetString(json, "Name");
		Boolean basicPrice = JsonUtility.GetBoolean(json, "UseSkuBasicPrice", true);
		// The three flag columns take no null, so a missing or null JSON value becomes false here
		// and for the other two flags below.
		_useSkuBasicPrice = basicPrice != null && basicPrice;
		Boolean invoiceRabat = JsonUtility.GetBoolean(json, "UseCustomerInvoiceRabat", true);
		_useCustomerInvoiceRabat = invoiceRabat != null && invoiceRabat;
		_validFrom = JsonUtility.GetSfaDate(json, "ValidFrom", true);
		_validTo = JsonUtility.GetSfaDate(json, "ValidTo", true);
		_state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
		_actionTypeId = JsonUtility.GetUUID(json, "ActionTypeId", true);
		_promotionModeId = JsonUtility.GetUUID(json, "PromotionModeId", true);
		_actionFrom = JsonUtility.GetSfaDate(json, "ActionFrom", true);
		_actionTo = JsonUtility.GetSfaDate(json, "ActionTo", true);
		Boolean checkMandatory = JsonUtility.GetBoolean(json, "IsCheckMandatory", true);
		_isCheckMandatory = checkMandatory != null && checkMandatory;
	}
}
