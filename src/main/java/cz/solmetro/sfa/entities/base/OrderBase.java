/*
 * Abstract order entity stored in the tblOrder table through ORMLite field annotations, with
 * flexjson include flags deciding which getters appear in JSON. Setters pass the old and new value
 * to requestUpload inherited from UploadableEntity before assigning, while updateFromJson and
 * updateProperties assign fields directly. Items are loaded lazily into an OrderItemCollection.
 * addItem and changeItem update that collection, recompute the order totals through updateByItems,
 * move CONFIRMED or PROPOSAL orders back to NEW, and save the order and the touched item through
 * one DbAdapter transaction call. createCopy builds a new Order, hands it to the subclass hook
 * createCopy2, then re-adds the eligible items, optionally with the cheapest promo action.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.OrderDataExtended;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomDeliveryDate;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.DeliveryDate;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.InitialDeliveryDate;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderInfoTypeIdForOrderCopy;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.OrderItemCollection;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderSummary;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.filters.OrderFilterExtended;
import cz.solmetro.sfa.filters.OrderItemFilter;
import cz.solmetro.sfa.filters.OrderTypeFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderBase extends UploadableEntity implements ISkuSelectable<OrderItem>, Serializable{
	private static final long serialVersionUID = -167578974678035041L;
	public static final String TABLE_NAME = "tblOrder";
	/**
	 * Column names, used as columnName in the annotations below; being public, they also name the
	 * columns for code outside this class.
	 */
	public static final String FIELD_NAME_ACTIVITY_ID = "activity_id" ;
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_TYPE_ID = "type_id";
	public static final String FIELD_NAME_ORDER_NUMBER = "order_number" ;
	public static final String FIELD_NAME_PLACEMENT_DATE = "placement_date" ;
	public static final String FIELD_NAME_DELIVERY_DATE = "delivery_date";
	public static final String FIELD_NAME_TOTAL_PRICE_WITHOUT_VAT = "total_price_without_vat";
	public static final String FIELD_NAME_TOTAL_PRICE_WITH_VAT = "total_price_with_vat";
	public static final String FIELD_NAME_AMOUNT_OF_BASIC_UNITS = "amount_of_basic_units";
	public static final String FIELD_NAME_AMOUNT_OF_MIN_UNITS = "amount_of_min_units";
	public static final String FIELD_NAME_TOTAL_UNIQUE_SKU = "total_unique_sku";
	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_AREA_ID = "area_id";
	public static final String FIELD_NAME_BASE_PRICE = "base_price";
	public static final String FIELD_NAME_CREATED_BY_ID = "created_by_id";
	public static final String FIELD_NAME_NOTIFICATION_TO_DISTRIBUTOR_PROCESSED_DATE = "notification_to_distributor_processed_date";
	public static final String FIELD_NAME_EXPEDITION_DATE = "expedition_date";
	public static final String FIELD_NAME_ACTUAL_TOTAL_PRICE_WITHOUT_VAT = "actual_total_price_without_vat";
	public static final String FIELD_NAME_ACTUAL_AMOUNT_OF_BASIC_UNITS = "actual_amount_of_basic_units";
	public static final String FIELD_NAME_ACTUAL_TOTAL_PRICE_WITH_VAT = "actual_total_price_with_vat";
	public static final String FIELD_NAME_TOTAL_DISCOUNT_ABSOLUTE = "total_discount_absolute";
	public static final String FIELD_NAME_TOTAL_DISCOUNT_RATE = "total_discount_rate";
	public static final String FIELD_NAME_PAYMENT_MODE_ID = "payment_mode_id";
	public static final String FIELD_NAME_ACTUAL_DELIVERY_DATE = "actual_delivery_date";
	public static final String FIELD_NAME_IS_PRE_ORDER = "is_pre_order";
	public static final String FIELD_NAME_REQUESTED_PROCESSING_DATE = "requested_processing_date";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NOTIFY_PROCESSED_TO_EMAIL_ADDRESS = "notify_processed_to_email_address";
	public static final String FIELD_NAME_INFO_TYPE_ID = "info_type_id";
	public static final String FIELD_NAME_DISTRIBUTOR_ID = "distributor_id";
	
	public static final SfaDecimal PROMPT_PAYMENT_DISCOUNT = new SfaDecimal("2.5");
	
	/**
	 * activityId is the only id column that is indexed and nullable; customerId and _areaId are
	 * indexed but must not be null.
	 */
	@DatabaseField(columnName = FIELD_NAME_ACTIVITY_ID, canBeNull = true, index = true)
	private java.util.UUID activityId;
	
	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID,canBeNull = false, index = true)
	private java.util.UUID customerId;
	
	@DatabaseField(columnName = FIELD_NAME_TYPE_ID,canBeNull = false)
	private java.util.UUID typeId;
	
	@DatabaseField(columnName = FIELD_NAME_DISTRIBUTOR_ID,canBeNull = true)
	private java.util.UUID distributorId;
	
	@DatabaseField(columnName = FIELD_NAME_INFO_TYPE_ID,canBeNull = false)
	private java.util.UUID infoTypeId;
	
	@DatabaseField(columnName = FIELD_NAME_ORDER_NUMBER,canBeNull = false)
	private String orderNumber;
	
	@DatabaseField(columnName = FIELD_NAME_PLACEMENT_DATE, canBeNull = false)
	private java.util.Date placementDate;
	
	@DatabaseField(columnName = FIELD_NAME_DELIVERY_DATE, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate deliveryDate;
	
	@DatabaseField(columnName = FIELD_NAME_TOTAL_PRICE_WITHOUT_VAT,canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal totalPriceWithoutVat;
	
	@DatabaseField(columnName = FIELD_NAME_TOTAL_PRICE_WITH_VAT,canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal totalPriceWithVat;
	
	@DatabaseField(columnName = FIELD_NAME_AMOUNT_OF_BASIC_UNITS, canBeNull=false, persisterClass = SfaDecimalType.class)
	private SfaDecimal amountOfBasicUnits;
	
	@DatabaseField(columnName = FIELD_NAME_AMOUNT_OF_MIN_UNITS, canBeNull=true, persisterClass = SfaDecimalType.class)
	private SfaDecimal amountOfMinUnits;
	
	@DatabaseField(columnName = FIELD_NAME_TOTAL_UNIQUE_SKU,canBeNull = false)
	private int totalUniqueSku;
	
	@DatabaseField(columnName = FIELD_NAME_COMMENT,canBeNull = false)
	private String comment;
	
	@DatabaseField(columnName = FIELD_NAME_STATE,canBeNull = false, persisterClass = SfaEnumType.class)
	private OrderState state;
	
	/**
	 * The area id feeds the OrgUnitSettings lookups in canEditPrice, getDefaultUnit and
	 * getMinUnit.
	 */
	@DatabaseField(columnName = FIELD_NAME_AREA_ID,canBeNull = false, index = true)
	private java.util.UUID _areaId;	
	
	/**
	 * Cached result of canEditPrice; null means not yet computed. setTypeId and setType reset it.
	 */
	private java.lang.Boolean _canEditPrice = null;

	@DatabaseField(columnName = FIELD_NAME_BASE_PRICE,canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _basePrice;
	
	/**
	 * Cached default unit id. It is tracked together with _defaultUnitSearched so that a null
	 * lookup result is also cached and not looked up again.
	 */
	private java.util.UUID _defaultUnitId;
	
	private boolean _defaultUnitSearched = false;
	
	/**
	 * Cached minimum unit id, with _minUnitSearched playing the same role as _defaultUnitSearched.
	 */
	private java.util.UUID _minUnitId;
	
	private boolean _minUnitSearched = false;
	
	/**
	 * Lazily loaded item collection; null until getItemCollection first runs or after resetItems.
	 */
	private OrderItemCollection items = null;
	
	@DatabaseField(columnName = FIELD_NAME_CREATED_BY_ID, canBeNull = false)
	private java.util.UUID _createdById;
	
	@DatabaseField(columnName = FIELD_NAME_NOTIFICATION_TO_DISTRIBUTOR_PROCESSED_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _notificationToDistributorProcessedDate;
	
	@DatabaseField(columnName = FIELD_NAME_EXPEDITION_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _expeditionDate;
	
	@DatabaseField(columnName = FIELD_NAME_ACTUAL_TOTAL_PRICE_WITHOUT_VAT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualTotalPriceWithoutVat;
	
	@DatabaseField(columnName = FIELD_NAME_ACTUAL_AMOUNT_OF_BASIC_UNITS, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal actualAmountOfBasicUnits;
	
	@DatabaseField(columnName = FIELD_NAME_ACTUAL_TOTAL_PRICE_WITH_VAT, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _actualTotalPriceWithVat;
	
	@DatabaseField(columnName = FIELD_NAME_TOTAL_DISCOUNT_ABSOLUTE, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalDiscountAbsolute;
	
	@DatabaseField(columnName = FIELD_NAME_TOTAL_DISCOUNT_RATE, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalDiscountRate;
	
	@DatabaseField(columnName = FIELD_NAME_PAYMENT_MODE_ID, canBeNull = true)
	private java.util.UUID paymentModeId;
	
	@DatabaseField(columnName = FIELD_NAME_ACTUAL_DELIVERY_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _actualDeliveryDate;
	
	@DatabaseField(columnName = FIELD_NAME_IS_PRE_ORDER, canBeNull = false)
	private boolean _isPreOrder;
	
	@DatabaseField(columnName = FIELD_NAME_REQUESTED_PROCESSING_DATE, canBeNull = true, persisterClass = SfaDateType.class)
	private SfaDate _requestedProcessingDate;
	
	@DatabaseField(columnName = FIELD_NAME_CODE,canBeNull = false)
	private String _code;
	
	@DatabaseField(columnName = FIELD_NAME_NOTIFY_PROCESSED_TO_EMAIL_ADDRESS,canBeNull = false)
	private String _notifyProcessedToEmailAddress;
	
	public OrderBase(){}
	
	public OrderBase(User user, ActivitySfa activity)throws Exception
	{
		// Builds the default delivery date from today and the activity's customer, then delegates
		// to the three-argument constructor.
		this(user, activity, new CustomDeliveryDate(Application.getInstance(), new InitialDeliveryDate(Application.getInstance(), SfaDate.getToday()), activity.getCustomerId()));
	}

	/**
	 * Fills the non-null string and amount columns with empty strings and zeros. typeId,
	 * infoTypeId, placementDate, state and _areaId are left unset even though their columns are
	 * declared non-null, so callers must set them before saving (createCopy does this). When user
	 * is null, the creator becomes User.getCurrent().
	 */
	public OrderBase(User user, ActivitySfa activity, DeliveryDate deliveryDate)throws Exception
	{
		this.activityId = activity.getId();
		this.customerId = activity.getCustomerId();

		this.comment = "";
		this.orderNumber = "";
		this._code = "";
		this._notifyProcessedToEmailAddress = "";
		
		this.amountOfBasicUnits = SfaDecimal.ZERO;
		this.amountOfMinUnits = SfaDecimal.ZERO;
		this.totalPriceWithoutVat = SfaDecimal.ZERO;
		this.totalPriceWithVat = SfaDecimal.ZERO;
		this.totalUniqueSku = 0;
		this._basePrice = SfaDecimal.ZERO;
		this.deliveryDate = deliveryDate.date();
		if (user != null)
			this._createdById = user.getId();
		else
			this._createdById = User.getCurrent().getId();
	}
	
	@JSON(include = false)
	public java.util.UUID getActivityId()
	{
		return activityId;
	}
	
	@JSON(include = false)
	@Override
	public ActivitySfa getActivity()
	{
		// Loads the activity through the DAO on every call; nothing is cached, so repeated calls
		// inside one method repeat the lookup.
		return getDao(ActivitySfa.class).load(activityId);
	}
	
	@JSON(include = true)
	public java.util.UUID getCustomerId()
	{
		return customerId;
	}
	
	@Override
	@JSON(include = false)
	public Customer getCustomer() {
		return getDao(Customer.class).load(customerId);
	}
	
	@Override
	@JSON(include = true)
	public java.util.UUID getActivityUid() {
		// Returns the same value as getActivityId. This getter is included in JSON and that one is
		// excluded, so serialized output carries the id under this property only. The type,
		// distributor and info type getters below follow the same pattern.
		return activityId;
	}
	
	@JSON(include = false)
	public java.util.UUID getTypeId()
	{
		return typeId;
	}
	
	/**
	 * Changing the type clears every cached value derived from it: the price edit flag and the
	 * default and minimum units. The next call to canEditPrice, getDefaultUnit or getMinUnit then
	 * reads the settings for the new type.
	 */
	public void setTypeId(java.util.UUID value)
	{
		requestUpload(this.typeId, value);
		this.typeId = value;
		
		_canEditPrice = null;
		_defaultUnitId = null;
		_defaultUnitSearched = false;
		_minUnitId = null;
		_minUnitSearched = false;
	}

	/**
	 * Same effect as setTypeId, taking the id from the OrderType; type must not be null.
	 */
	public void setType(OrderType type)
	{
		requestUpload(this.typeId, type.getId());
		this.typeId = type.getId();
		
		_canEditPrice = null;
		_defaultUnitId = null;
		_defaultUnitSearched = false;
		_minUnitId = null;
		_minUnitSearched = false;
	}
	
	@JSON(include = false)
	public OrderType getType()
	{
		return getDao(OrderType.class).load(typeId);
	}
	
	@Override
	@JSON(include = true)
	public java.util.UUID getTypeUid() {
		return typeId;
	}
	
	@Override
	@JSON(include = false)
	public java.util.UUID getDistributorId()
	{
		return distributorId;
	}
	
	public void setDistributorId(java.util.UUID value)
	{
		requestUpload(this.distributorId, value);
		this.distributorId = value;
	}
	
	@JSON(include = false)
	public CustomerDistributor getDistributor()
	{
		return getDao(CustomerDistributor.class).load(distributorId);
	}
	
	@JSON(include = true)
	public java.util.UUID getDistributorUid()
	{
		return distributorId;
	}
	
	@JSON(include = false)
	public java.util.UUID getInfoTypeId()
	{
		return infoTypeId;
	}
	
	public void setInfoTypeId(java.util.UUID value)
	{
		requestUpload(this.infoTypeId, value);
		this.infoTypeId = value;
	}
	
	@JSON(include = false)
	public OrderInfoType getInfoType()
	{
		return OrderInfoType.getDao().load(infoTypeId);
	}
	
	@JSON(include = true)
	public java.util.UUID getInfoTypeUid()
	{
		return infoTypeId;
	}
	
	@JSON(include = true)
	public String getOrderNumber() {
		return orderNumber;
	}
	
	public void setOrderNumber(String value) {
		requestUpload(this.orderNumber, value);
		this.orderNumber = value;
	}
	
	@JSON(include = true)
	public java.util.Date getPlacementDate() {
		return placementDate;
	}
	
	public void setPlacementDate(java.util.Date value) {
		requestUpload(placementDate, value);
		placementDate = value;
	}
	
	@JSON(include = true)
	public SfaDate getDeliveryDate() {
		return deliveryDate;
	}
	
	public void setDeliveryDate(SfaDate value) {
		requestUpload(this.deliveryDate, value);
		this.deliveryDate = value;
	}
	
	@Override
	@JSON(include = true)
	public SfaDecimal getTotalPriceWithoutVat() {
		return totalPriceWithoutVat;
	}
	
	public void setTotalPriceWithoutVat(SfaDecimal value) {
		requestUpload(this.totalPriceWithoutVat, value);
		this.totalPriceWithoutVat = value;
	}
	
	@Override
	@JSON(include = true)
	public SfaDecimal getTotalPriceWithVat() {
		return totalPriceWithVat;
	}
	
	public void setTotalPriceWithVat(SfaDecimal value) {
		requestUpload(this.totalPriceWithVat, value);
		this.totalPriceWithVat = value;
	}
	
	@JSON(include = true)
	public SfaDecimal getAmountOfBasicUnits() {
		return amountOfBasicUnits;
	}
	
	public void setAmountOfBasicUnits(SfaDecimal value) {
		requestUpload(this.amountOfBasicUnits, value);
		this.amountOfBasicUnits = value;
	}
	
	@Override
	@JSON(include = true)
	public int getTotalUniqueSku() {
		return totalUniqueSku;
	}
	
	public void setTotalUniqueSku(int value) {
		requestUpload(this.totalUniqueSku, value);
		this.totalUniqueSku = value;
	}
	
	@JSON(include = true)
	public String getComment() {
		return comment;
	}
	
	public void setComment(String value) {
		requestUpload(this.comment, value);
		this.comment = value;
	}
	
	@JSON(include = true)
	public OrderState getState() {
		return state;
	}
	
	public void setState(OrderState value) {
		requestUpload(this.state, value);
		this.state = value;
	}

	@JSON(include = false)
	public OrderItemCollection getItemCollection()
	{
		// The first call loads every stored item whose orderId equals this order's id, including
		// inactive ones. Later calls reuse the same collection until resetItems drops it.
		if (items == null)
		{
			OrderItemFilter filter = new OrderItemFilter();
			filter.orderId = this.getId();
			
			items = new OrderItemCollection(getDao(OrderItem.class).getByFilter(filter));
		}
		
		return items;
	}
	
	@Override
	@JSON(include = false)
	public List<OrderItem> getItems()
	{
		// Only the collection's active items are returned, whereas getItemsInternal returns all of
		// them.
		return getItemCollection().getActiveItems();
	}
	
	@Override
	@JSON(include = false)
	public List<OrderItem> getItemsBySkuId(java.util.UUID skuId)
	{
		// Collects active items for the SKU under any promo action. For example, one SKU ordered
		// once without a promo and once under a promo yields two items.
		List<OrderItem> items = new ArrayList<OrderItem>();
		for(OrderItem item : getItems())
		{
			if (item.getSkuId().equals(skuId))
				items.add(item);
		}
		
		return items;
	}
	
	@Override
	public OrderItem getItemBySkuId(java.util.UUID skuId, PromoAction promoAction)
	{
		// Searches all items, inactive ones included. A match needs the same SKU and equal promo
		// ids, compared with EqualUtils.areEqual on the id from getNullableId.
		for(OrderItem item : getItemsInternal())
		{
			if (item.getSkuId().equals(skuId) && 
					EqualUtils.areEqual(getNullableId(promoAction), item.getPromoActionId()))
			{
				return item;
			}
		}
		
		return null;
	}
	
	@Override
	public void updateActiveItems()
	{
		getItemCollection().updateActiveItems();
	}
	
	@JSON(include = false)
	private List<OrderItem> getItemsInternal()
	{
		return getItemCollection().getItems();
	}
	
	@JSON(include = true)
	public java.util.UUID getAreaId() {
		return _areaId;
	}
	
	public void setAreaId(java.util.UUID value) {
		requestUpload(_areaId, value);
		this._areaId = value;
	}
	
	@JSON(include = false)
	public OrgUnit getArea() {
		return getDao(OrgUnit.class).load(_areaId);
	}
	
	@JSON(include = true)
	public SfaDecimal getBasePrice() {
		return _basePrice;
	}
	
	public void setBasePrice(SfaDecimal value) {
		requestUpload(_basePrice, value);
		_basePrice = value;
	}
	
	@JSON(include = false)
	public List<OrderType> getAllowedTypes() {
		
		return getAllowedTypes(this.getActivity().getCustomer());
	}
	
	@JSON(include = false)
	public static List<OrderType> getAllowedTypes(Customer customer)
	{
		// Only active order types that have at least one info type are offered. Direct and
		// transfer types are removed when the customer forbids them. Example: a customer allowing
		// direct orders but not transfer orders excludes only TransferTypeUid.
		OrderTypeFilter filter = new OrderTypeFilter();
		filter.state = EntityState.Active;
		filter.existsAtLeastOneInfoType = true;

		List<java.util.UUID> excludeTypes = new ArrayList<java.util.UUID>();
		if (!customer.getIsDirectOrderAllowed())
			excludeTypes.add(OrderType.DirectTypeUid);
		if (!customer.getIsTransferOrderAllowed())
			excludeTypes.add(OrderType.TransferTypeUid);
		
		// excludeTypes is set on the filter only when it has entries; otherwise the field stays at
		// its default.
		if (excludeTypes.size() > 0)
			filter.excludeTypes = excludeTypes;
		
		return SfaApp.getInstance().getDao(OrderType.class).getByFilter(filter);
	}

	@JSON(include = true)
	public java.util.UUID getCreatedById() {
		return _createdById;
	}
	
	public void setCreatedById(java.util.UUID value) {
		requestUpload(_createdById, value);
		_createdById = value;
	}
	
	@JSON(include = false)
	public User getCreatedBy() {
		return getDao(User.class).load(_createdById);
	}
	
	@JSON(include = false)
	public SfaDate getNotificationToDistributorProcessedDate()
	{
		return _notificationToDistributorProcessedDate;
	}
	
	public void setNotificationToDistributorProcessedDate(SfaDate value)
	{
		requestUpload(_notificationToDistributorProcessedDate, value);
		_notificationToDistributorProcessedDate = value;
	}
	
	@JSON(include = true)
	public SfaDate getExpeditionDate()
	{
		return _expeditionDate;
	}
	
	public void setExpeditionDate(SfaDate value)
	{
		requestUpload(_expeditionDate, value);
		_expeditionDate = value;
	}
	
	@JSON(include = true)
	public SfaDecimal getActualTotalPriceWithoutVat()
	{
		return _actualTotalPriceWithoutVat;
	}
	
	public void setActualTotalPriceWithoutVat(SfaDecimal value)
	{
		requestUpload(_actualTotalPriceWithoutVat, value);
		_actualTotalPriceWithoutVat = value;
	}
	
	@JSON(include = true)
	public SfaDecimal getActualAmountOfBasicUnits() {
		return actualAmountOfBasicUnits;
	}
	
	public void setActualAmountOfBasicUnits(SfaDecimal value) {
		requestUpload(this.actualAmountOfBasicUnits, value);
		this.actualAmountOfBasicUnits = value;
	}

	@JSON(include = true)
	public SfaDecimal getAmountOfMinUnits() {
		return amountOfMinUnits;
	}
	
	public void setAmountOfMinUnits(SfaDecimal value) {
		requestUpload(this.amountOfMinUnits, value);
		this.amountOfMinUnits = value;
	}
	
	@JSON(include = true)
	public SfaDecimal getActualTotalPriceWithVat()
	{
		return _actualTotalPriceWithVat;
	}
	
	public void setActualTotalPriceWithVat(SfaDecimal value)
	{
		requestUpload(_actualTotalPriceWithVat, value);
		_actualTotalPriceWithVat = value;
	}
	
	@JSON(include = true)
	public SfaDecimal getTotalDiscountAbsolute()
	{
		return this._totalDiscountAbsolute;
	}
	
	public void setTotalDiscountAbsolute(SfaDecimal value)
	{
		requestUpload(_totalDiscountAbsolute, value);
		_totalDiscountAbsolute = value;
	}
	
	@JSON(include = true)
	public SfaDecimal getTotalDiscountRate()
	{
		return this._totalDiscountRate;
	}
	
	public void setTotalDiscountRate(SfaDecimal value)
	{
		requestUpload(_totalDiscountRate, value);
		_totalDiscountRate = value;
	}
	
	@JSON(include = true)
	public java.util.UUID getPaymentModeId()
	{
		return paymentModeId;
	}
	
	public void setPaymentMode(PaymentMode value)
	{
		// A null payment mode clears the stored id, and requestUpload receives that null as the
		// new value.
		requestUpload(paymentModeId, value != null ? value.getId() : null);
		paymentModeId = value != null ? value.getId() : null;
	}

	public void setPaymentModeId(java.util.UUID paymentModeId)
	{
		this.requestUpload(this.paymentModeId, paymentModeId);
		this.paymentModeId = paymentModeId;
	}
	
	@JSON(include = false)
	public PaymentMode getPaymentMode()
	{
		return getDao(PaymentMode.class).load(paymentModeId);
	}
	
	@JSON(include = false)
	public SfaDate getActualDeliveryDate()
	{
		return _actualDeliveryDate;
	}
	
	public void setActualDeliveryDate(SfaDate value)
	{
		requestUpload(_actualDeliveryDate, value);
		_actualDeliveryDate = value;
	}
	
	public boolean getIsPreOrder() {
		return _isPreOrder;
	}
	
	public void setIsPreOrder(boolean value)
	{
		// Captures the old value before assigning, so requestUpload receives the same old and new
		// pair as the other setters, even though it runs after the assignment here.
		boolean oldValue = _isPreOrder;
		_isPreOrder = value;
		requestUpload(oldValue, value);
	}
	
	public SfaDate getRequestedProcessingDate()
	{
		return _requestedProcessingDate;
	}
	
	public void setRequestedProcessingDate(SfaDate value)
	{
		SfaDate oldValue = _requestedProcessingDate;
		_requestedProcessingDate = value;
		requestUpload(oldValue, value);
	}
	
	@JSON(include = true)
	public String getCode()
	{
		return _code;
	}
	
	public void setCode(String value)
	{
		requestUpload(_code, value);
		_code = value;
	}
	
	@JSON(include = true)
	public String getNotifyProcessedToEmailAddress()
	{
		return _notifyProcessedToEmailAddress;
	}
	
	public void setNotifyProcessedToEmailAddress(String value)
	{
		requestUpload(_notifyProcessedToEmailAddress, value);
		_notifyProcessedToEmailAddress = value;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			java.sql.SQLException, SfaException {
		// The id comes straight from "Id" and must be a valid UUID string; UUID.fromString throws
		// otherwise.
		this.setId(UUID.fromString(json.getString("Id")));
		// The boolean passed to each JsonUtility getter matches the nullability of the
		// corresponding column: true for the canBeNull = true fields such as ActivityId or
		// ExpeditionDate, and false for required ones such as CustomerId or State.
		this.updateProperties(
				JsonUtility.GetUUID(json, "ActivityId", true),
				JsonUtility.GetUUID(json, "CustomerId",  false),
				JsonUtility.GetUUID(json, "TypeId",  false),
				JsonUtility.GetUUID(json, "DistributorId",  true),
				JsonUtility.GetUUID(json, "InfoTypeId",  false),
				json.getString("OrderNumber"),
				JsonUtility.GetDate(json, "PlacementDate", false), 
				JsonUtility.GetSfaDate(json, "DeliveryDate", false), 
				JsonUtility.GetSfaDecimal(json, "TotalPriceWithoutVAT",  false),
				JsonUtility.GetSfaDecimal(json, "TotalPriceWithVAT",  false),
				JsonUtility.GetSfaDecimal(json, "AmountOfBasicUnits",  false),
				json.getInt("TotalUniqueSku"),
				json.getString("Comment"),
				JsonUtility.GetEnum(json, "State",  false, OrderState.class),
				JsonUtility.GetUUID(json, "AreaId", false),
				JsonUtility.GetSfaDecimal(json, "BasePrice", false),
				JsonUtility.GetUUID(json, "CreatedById", false),
				JsonUtility.GetSfaDate(json, "ExpeditionDate", true),
				JsonUtility.GetSfaDecimal(json, "ActualTotalPriceWithoutVAT",  true),
				JsonUtility.GetSfaDecimal(json, "ActualAmountOfBasicUnits", true),
				JsonUtility.GetSfaDecimal(json, "ActualTotalPriceWithVAT", true),
				JsonUtility.GetSfaDecimal(json, "TotalDiscountAbsolute", true),
				JsonUtility.GetSfaDecimal(json, "TotalDiscountRate", true),
				JsonUtility.GetUUID(json, "PaymentModeId", true),
				JsonUtility.GetSfaDecimal(json, "AmountOfMinUnits", true),
				JsonUtility.GetSfaDate(json, "NotificationToDistributorProcessedDate", true),
				JsonUtility.GetSfaDate(json, "ActualDeliveryDate", true),
				JsonUtility.GetBoolean(json, "IsPreOrder", false),
				JsonUtility.GetSfaDate(json, "RequestedProcessingDate", true),
				JsonUtility.GetString(json, "Code", false),
				JsonUtility.GetString(json, "NotifyProcessedToEmailAddress", false));
	}
	
	public void updateProperties(
			java.util.UUID activityId, 			
			java.util.UUID customerId,			
			java.util.UUID typeId,				
			java.util.UUID distributorId,
			java.util.UUID infoTypeId,
			String orderNumber,			
			java.util.Date placementDate, 		
			SfaDate deliveryDate,				
			SfaDecimal totalPriceWithoutVat, 	
			SfaDecimal totalPriceWithVat,		
			SfaDecimal amountOfBasicUnits,				
			int totalUniqueSku,				
			String comment,				
			OrderState state,		
			java.util.UUID areaId,
			SfaDecimal basePrice,
			java.util.UUID createdById,
			SfaDate expeditionDate,
			SfaDecimal actualTotalPriceWithoutVat,
			SfaDecimal actualAmountOfBasicUnits,
			SfaDecimal actualTotalPriceWithVat,
			SfaDecimal totalDiscountAbsolute,
			SfaDecimal totalDiscountRate,
			java.util.UUID paymentModeId,
			SfaDecimal amountOfMinUnits,
			SfaDate notificationToDistributorProcessedDate,
			SfaDate actualDeliveryDate,
			boolean isPreOrder,
			SfaDate requestedProcessingDate,
			String code,
			String notifyProcessedToEmailAddress){
		// Fields are assigned directly, without requestUpload, so loading server data is not
		// reported as a local change. The cached type-derived values and the item collection are
		// not cleared here; only setTypeId, setType and resetItems clear them.
		this.activityId = activityId;
		this.customerId = customerId;
		this.typeId = typeId;
		this.distributorId = distributorId;
		this.infoTypeId = infoTypeId;
		this.orderNumber = orderNumber;
		this.placementDate = placementDate;
		this.deliveryDate = deliveryDate;
		this.totalPriceWithoutVat   = totalPriceWithoutVat;
		this.totalPriceWithVat      = totalPriceWithVat;
		this.amountOfBasicUnits     = amountOfBasicUnits;
		this.totalUniqueSku         = totalUniqueSku;
		this.comment				= comment;
		this.state					= state;
		this.paymentModeId = paymentModeId;
		this._areaId = areaId;
		this._basePrice = basePrice;
		this._createdById = createdById;
		this._expeditionDate = expeditionDate;
		this._actualTotalPriceWithoutVat = actualTotalPriceWithoutVat;
		this.actualAmountOfBasicUnits = actualAmountOfBasicUnits;
		this._actualTotalPriceWithVat = actualTotalPriceWithVat;
		this._totalDiscountAbsolute = totalDiscountAbsolute;
		this._totalDiscountRate = totalDiscountRate;
		this.amountOfMinUnits = amountOfMinUnits;
		this._notificationToDistributorProcessedDate = notificationToDistributorProcessedDate;
		this._actualDeliveryDate = actualDeliveryDate;
		this._isPreOrder = isPreOrder;
		this._requestedProcessingDate = requestedProcessingDate;
		this._code = code;
		this._notifyProcessedToEmailAddress = notifyProcessedToEmailAddress;
	}
	
	@Override
	public void finishUpload() {
		// After a successful upload the entity is marked as not changed, so it is not offered for
		// upload again until another setter reports a change.
		setNotChanged();
	}
	
	@JSON(include = false)
	public CustomerPriceFinderData getPriceData(Sku sku, SkuPackage package_)
	{
		// Prices are looked up for the price-decisive date, the order's distributor, and the
		// package unit, or the SKU's basic unit when no package is given. Any failure, including a
		// missing customer, is logged and rethrown unchecked, so callers such as addItem and
		// createCopy see a RuntimeException.
		Customer customer = null;
		try {
			customer = this.getCustomer();
			return customer.getPriceData(
					getPriceDecisiveDate(),
					this.getDistributorId(), 
					sku, 
					package_ == null ? sku.getBasicUnit() : package_.getUnit());
		} catch (Exception e) {
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public OrderItem addItem(java.util.UUID skuId, SfaDecimal amount, SkuPackage package_, PromoAction promoAction) {
		// Loads the SKU by id and delegates to the Sku overload.
		return addItem((Sku)getDao(Sku.class).load(skuId), amount, package_, promoAction);
	}
	
	public OrderItem addItem(Sku sku, SfaDecimal amount, SkuPackage package_, PromoAction promoAction)
	{
		// The price data is computed before the collection is touched. A null result from the
		// collection means nothing was added, and the method then returns before recomputing
		// totals or saving.
		final OrderItem item = getItemCollection().addItem(sku, amount, package_, getPriceData(sku, package_), this, promoAction);
		if (item == null)
			return item;
		
		// Totals must be recomputed before the save below so that the stored order matches its
		// items.
		updateByItems();
		
		// Editing items returns a CONFIRMED or PROPOSAL order to NEW; changeItem and
		// onItemAmountChanged apply the same rule.
		if (this.getState().equals(OrderState.CONFIRMED) || this.getState().equals(OrderState.PROPOSAL))
		{
			setState(OrderState.NEW);
		}
		
		DbAdapter.getInstance().getDb().doTransactionEx(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// The order is saved first and the item then receives this order's id before its
				// own save. Both run inside the same doTransactionEx callback. The cast assumes
				// the concrete instance is an Order.
				getDao(Order.class).save((Order)OrderBase.this);
				
				item.setOrderId(getId());
				getDao(OrderItem.class).save(item);
				
				return null;
			}
		});
		
		return item;
	}
	
	public void changeItem(java.util.UUID skuId, SfaDecimal amount, SkuPackage package_)
			throws SQLException {
		// Convenience overload that never forces replacement.
		changeItem(skuId,amount, package_, false);
	}
	
	@Override
	public void changeItem(java.util.UUID skuId, SfaDecimal amount, SkuPackage package_, boolean forceReplace)
			throws SQLException {
		// A null item from the collection means there is nothing to persist, so totals and state
		// stay as they were.
		final OrderItem item = getItemCollection().changeItem(skuId,amount, package_, forceReplace);
		if (item == null)
			return;
		
		updateByItems();
		
		if (this.getState().equals(OrderState.CONFIRMED) || this.getState().equals(OrderState.PROPOSAL))
		{
			setState(OrderState.NEW);
		}
		
		DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				getDao(Order.class).save((Order)OrderBase.this);				
				getDao(OrderItem.class).save(item);
				
				return null;
			}
		});
	}
	
	public void updateByItems()
	{
		// Each total is copied through its setter, so every change is reported to requestUpload.
		// recalcDiscounts must run last because it reads the base price and the total without VAT
		// set here.
		OrderSummary summary = getItemCollection().getSummary();

		setAmountOfBasicUnits(summary.getAmountOfBasicUnits());
		setAmountOfMinUnits(summary.getAmountOfMinUnits());
		setBasePrice(summary.getBasePrice());
		setTotalPriceWithoutVat(summary.getTotalPriceWithoutVat());
		setTotalPriceWithVat(summary.getTotalPriceWithVat());
		setTotalUniqueSku(summary.getUniqueSku());
		
		recalcDiscounts();
	}
	
	public void recalcDiscounts()
	{
		// The absolute discount is the base price minus the total without VAT. Example: base 200
		// and total 150 give an absolute discount of 50 and a rate of 50 / 200 * 100 = 25. A zero
		// base price sets the rate to zero instead of dividing by it.
		setTotalDiscountAbsolute(getBasePrice().subtract(getTotalPriceWithoutVat()));
		
		if (getBasePrice().equals(SfaDecimal.ZERO))
			setTotalDiscountRate(SfaDecimal.ZERO);
		else
			setTotalDiscountRate(getTotalDiscountAbsolute().divide(getBasePrice()).multiply(100));
	}
	
	@Override
	public void recalcItems()
	{
		// Recomputes totals and discounts from the current collection and saves the order; the
		// items themselves are not saved.
		updateByItems();
		getDao(Order.class).save((Order)this);		
	}
	
	@Override
	public boolean canUpload() throws SQLException {
		
		// Nothing uploads while the activity says its related items cannot be uploaded.
		if (!ActivitySfa.canBeRelatedItemsUploaded(this.getActivity()))
			return false;
		
		// Only orders that are not cancelled and contain at least one unique SKU reach the
		// inherited upload check; every other path returns false.
		if (!getState().equals(OrderState.CANCELLED) &&
				!getState().equals(OrderState.CANCELED_AFTER_REALISED) &&
				getTotalUniqueSku() != 0)
		{
			return super.canUpload();
		}
		
		// cancelled or empty orders whose realization is already past are marked as not changed
		if (getActivity().getRealizationBegin() != null &&
				getActivity().getRealizationBegin().compareTo(DateUtils.getYesterday()) < 0)
		{
			// Clearing the change flag and saving stops this order from being offered for upload
			// again.
			setNotChanged();
			
			getDao(Order.class).save((Order)this);
		}
		
		return false;
	}
	
	public java.util.UUID createCopy(final ActivitySfa activity) throws Exception
	{    
    	// The info type for the copy is derived from this order's id and area id, both passed as
    	// method references and read when value() is called below.
    	final Value<java.util.UUID> infoTypeId = new OrderInfoTypeIdForOrderCopy(
    			
    			this::getId,
    			this::getAreaId);
    	
    	// The copy starts as a fresh NEW order for the target activity, dated today, placed now,
    	// in the target activity's area. It keeps this order's distributor, type and payment mode.
    	final Order order = new Order(User.getCurrent(), activity);
    	order.setDeliveryDate(SfaDate.getToday());
    	order.setRequestedProcessingDate(SfaDate.getToday());
    	order.setAreaId(activity.getAreaId());
    	order.setPlacementDate(new Date());
    	order.setState(OrderState.NEW);
    	order.setDistributorId(distributorId);
    	order.setTypeId(typeId);
    	order.setInfoTypeId(infoTypeId.value());
        order.setPaymentModeId(paymentModeId);
        
    	DbAdapter.getInstance().getDb().doTransactionEx(() -> 
		{	
    		// The subclass hook runs before the first save, so anything it sets is stored with the
    		// order.
    		createCopy2(order);
    		
    		order.save();
    		
    		// Promo actions come from this order's activity, not the target one, evaluated at the
    		// new order's price-decisive date. Without an activity the list is empty, so the promo
    		// checks below find nothing.
    		List<PromoAction> promoActions = getActivity() == null ? new ArrayList<>() : 
    			getActivity().getAvailablePromoActionsForOrder(
    			PromoAction.class,
    			order.getPriceDecisiveDate(),
    			null,
    			order);

		    // Iterates every stored item, then keeps only those that are active, have an active
		    // SKU, and whose SKU is allowed for the new order's type. Because && binds tighter
		    // than ||, the test reads as (direct SKU and direct order) or (transfer SKU and
		    // transfer order); for any other order type no item is copied.
		    for (OrderItem item : getItemCollection()) {
				if (item.getState().equals(EntityState.Active) &&
						item.getSku().getState().equals(EntityState.Active) &&
						((item.getSku().getIsForDirectOrder() && 
		    					order.getTypeId().equals(OrderType.DirectTypeUid)) ||
		    					item.getSku().getIsForTransferOrder() && 
		    					order.getTypeId().equals(OrderType.TransferTypeUid)))
				{
					// Applies only to source items without a promo. Example: with
					// allowBasePriceDuringPromo false, two available promos, and the SKU listed in
					// the second one, the item is skipped rather than copied at its base price.
					if (!SfaConfig.allowBasePriceDuringPromo && promoActions.size() > 0 && item.getPromoAction() == null)
					{
						//jeste se musi overit, jestli je produkt v zadne akci
						boolean inPromo = false;
						for (PromoAction promoAction: promoActions) {
							
							if (promoAction.getBySku(item.getSku()) != null)
							{
								inPromo = true;
								break;
							}
						}
						
						if (inPromo) 
							continue;
					}
					
					PromoAction bestPromoAction = null;
					
					// A promo is chosen only in best-price mode; otherwise every copied item is
					// added without a promo action, whatever promo the source item had. bestData
					// starts as the price with no promo. A candidate replaces it when its
					// discounted price per basic unit is below the current best's discounted
					// price.
					if (new DefaultPromoAction().value() == OrderItemDefaultPromoAction.BEST_PRICE)
					{
						OrderItemCalculator.OrderItemCalculatorData bestData = OrderItemCalculator.calculatePrice(
								item.getSku(), getPriceData(item.getSku(), item.getPackage()), null, this.getCustomer().getInvoiceRabat());
						
						for (PromoAction promoAction: promoActions) {
							
							if (promoAction.getBySku(item.getSku()) != null)
							{
								OrderItemCalculator.OrderItemCalculatorData data = OrderItemCalculator.calculatePrice(
										item.getSku(), getPriceData(item.getSku(), item.getPackage()), promoAction, this.getCustomer().getInvoiceRabat());
							
								// The comparison is strict, so when a promo gives exactly the same
								// discounted price as no promo, the item stays without one; among
								// equal promos the first one in the list wins.
								if (data.PricePerBasicUnitWithDiscount.lessThan(bestData.PricePerBasicUnitWithDiscount))
								{
									bestData = data;
									bestPromoAction = promoAction;
								}
							}
						}
					}
													
					// addItem saves the order and the new item inside its own transaction call,
					// and the returned item is saved once more here.
					order.addItem(item.getSku(), item.getAmount(), item.getPackage(), bestPromoAction).save();
				}
			}
    		
    		return null;
		});
    	
		// The returned id is the id the new order has after the transaction callback finishes.
		return order.getId();
	}
	
	public void resetItems()
	{
		// Forces the next getItemCollection call to reload the items from the database.
		this.items = null;
	}

	public static String getNormalPricesStatesForInFilter()
	{
		// Builds a parenthesized SQL IN list from the enum names, for example ('" + CONFIRMED +
		// "','" + REALIZED + "'), for use in raw query text.
		return "('" + OrderState.CONFIRMED.toString() + "','" + OrderState.REALIZED.toString() + "')";
	}
	
	public static String getActualPricesStatesForInFilter()
	{
		return "('" + OrderState.DELIVERED.toString() + "')";
	}
	
	@JSON(include = false)
	public List<Order> getPreviousDeliveredOrdersOfTheSameType(long limit)
	{
		List<Order> res = new java.util.ArrayList<Order>();
		
		// Matches delivered orders of the same type for the activity's customer, newest placement
		// first, capped at limit. The filter does not exclude this order's own id. Each result is
		// then loaded as a full Order, one DAO call per row.
		OrderFilterExtended filter = new OrderFilterExtended();
		filter.typeId = this.getTypeId();
		filter.state = OrderState.DELIVERED;
		filter.customerId = this.getActivity().getCustomerId();
		filter.limitRows = limit;
		java.util.List<OrderDataExtended> orders = OrderDataExtended.getByFilter(filter, OrderDataExtended.SortingOrder.OrderPlacementDateDesc);
		for(OrderDataExtended od : orders)
		{
			res.add(getDao(Order.class).load(od.orderId));
		}
		
		return res;
	}
	
	@JSON(include = false)
	public Order getPreviousDeliveredOrderOfTheSameType()
	{
		// Same query as the list variant with a limit of one; the loop returns the first row, or
		// the method returns null when nothing matches.
		OrderFilterExtended filter = new OrderFilterExtended();
		filter.typeId = this.getTypeId();
		filter.state = OrderState.DELIVERED;
		filter.customerId = this.getActivity().getCustomerId();
		filter.limitRows = 1;
		java.util.List<OrderDataExtended> orders = OrderDataExtended.getByFilter(filter, OrderDataExtended.SortingOrder.OrderPlacementDateDesc);
		for(OrderDataExtended od : orders)
		{
			return getDao(Order.class).load(od.orderId);
		}
		
		return null;
	}
	
	@JSON(include = false)
	public int addUncoveredItemsFromLastOrder()
	{
		Order lastOrder = getPreviousDeliveredOrderOfTheSameType();
		
		if (lastOrder == null) 
			return 0;
		
		int res = 0;
			
		OrderItemCollection items = getItemCollection();
		
		// Walks the last delivered order's whole collection and adds, with a zero amount, each SKU
		// that this order's collection does not yet hold and that fits this order's type. The same
		// package and promo action are reused. Each addItem call saves immediately, and the return
		// value counts these calls.
		for(OrderItem item : lastOrder.getItemCollection())
		{
			if (items.getBySku(item.getSkuId()) == null)
			{
				if(isOrderItemValidForCurrentOrder(item))
				{
					this.addItem(item.getSku(), SfaDecimal.ZERO, item.getPackage(), item.getPromoAction());
					res++;
				}
			}
		}
		
		return res;
		
	}
	
	@JSON(include = false)
	public boolean isOrderItemValidForCurrentOrder(OrderItem item)
	{
		// Only transfer and direct orders restrict SKUs; any other type accepts every item.
		if (getTypeUid().equals(OrderType.TransferTypeUid))
		{
			if (!item.getSku().getIsForTransferOrder())
				return false;
		}
		else if (getTypeUid().equals(OrderType.DirectTypeUid))
		{
			if (!item.getSku().getIsForDirectOrder())
				return false;
		}
		
		return true;
	}
	
	@Override
	@JSON(include = false)
	public boolean canEditPrice()
	{
		// The result is computed once and reused until the type changes: setTypeId and setType
		// clear it, setAreaId does not. Types other than transfer and direct always allow price
		// edits.
		if (_canEditPrice == null)
		{
			_canEditPrice = true;
			
			if (getTypeId().equals(OrderType.TransferTypeUid))
			{
				_canEditPrice = OrgUnitSettings.getOrderItemPriceChangeAllowedForTransfer(getAreaId());
			}
			else if (getTypeId().equals(OrderType.DirectTypeUid))
			{
				_canEditPrice = OrgUnitSettings.getOrderItemPriceChangeAllowedForDirect(getAreaId());
			}
		}
		
		return _canEditPrice;
	}
	
	@Override
	@JSON(include = false)
	public SkuPackageUnit getDefaultUnit()
	{
		// The flag is set before the lookup, so the lookup runs once even when it leaves the id
		// null. For types other than transfer and direct the id stays null and the DAO is asked to
		// load null.
		if (!_defaultUnitSearched)
		{
			_defaultUnitSearched = true;

			if (getTypeId().equals(OrderType.TransferTypeUid))
			{
				_defaultUnitId = OrgUnitSettings.getDefaultOrderingPackageUnitIdForTransfer(getAreaId());
			}
			else if (getTypeId().equals(OrderType.DirectTypeUid))
			{
				_defaultUnitId = OrgUnitSettings.getDefaultOrderingPackageUnitIdForDirect(getAreaId());
			}
		}
		
		return getDao(SkuPackageUnit.class).load(_defaultUnitId);
	}
	
	@Override
	@JSON(include = false)
	public SkuPackageUnit getMinUnit()
	{
		// Same once-only lookup as getDefaultUnit, using the minimum sale unit settings.
		if (!_minUnitSearched)
		{
			_minUnitSearched = true;

			if (getTypeId().equals(OrderType.TransferTypeUid))
			{
				_minUnitId = OrgUnitSettings.getMinSaleUnitIdForTransferOrder(getAreaId());
			}
			else if (getTypeId().equals(OrderType.DirectTypeUid))
			{
				_minUnitId = OrgUnitSettings.getMinSaleUnitIdForDirectOrder(getAreaId());
			}
		}
		
		return getDao(SkuPackageUnit.class).load(_minUnitId);
	}
	
	@Override
	public void onItemAmountChanged()
	{
		if (this.getState().equals(OrderState.CONFIRMED) || 
				this.getState().equals(OrderState.PROPOSAL))
		{
			setState(OrderState.NEW);
		}
	}

	@Override
	public SfaDate getPriceDecisiveDate() throws Exception {
		// The date is resolved from this order's id on every call; it is used for price lookups
		// and promo availability.
		return new OrderPriceDecisiveDate(getId()).value();
	}
	
	protected abstract void createCopy2(Order order);

	@JSON(include = false)
	public SfaDecimal getMinPriceWithoutVat()
	{
		// A minimum total is defined only for direct orders; every other type returns null,
		// meaning no minimum.
		if (!OrderType.DirectTypeUid.equals(this.getTypeId()))
			return null;
		
		return getCustomer().getDirectOrderMinAllowedTotalPriceWithoutVAT();
	}
	
	@JSON(include = false)
	public int getSkusInAction() {
		// Sums the basic-unit amounts of active items whose promo action code equals the literal
		// below; each amount is converted with intValue before adding. Example: amounts 2 and 3 on
		// matching items give 5.
		int count = 0;
		for (OrderItem item : this.getItems()) {
			if (item.getPromoAction() != null && item.getPromoAction().getCode().equals("#KARTON")) {
				count += item.getAmountOfBasicUnits().intValue();
			}
		}
		return count;
	}
}
