/*
 * Holds a customer row as synced with the server and edited on the device. updateFromJson fills
 * every column from server JSON and clears the changed mark. Setters then report each edit through
 * requestUpload, some under a Properties entry, and getJsonData snapshots the fields into Json for
 * upload. Linked catalogue rows are kept as ids and loaded on demand through getDao, while
 * contacts and the price finder are cached in transient fields for the life of the object. Helpers
 * derive display values such as the address line, the point colour and the days since the last
 * visit.
 */
package cz.solmetro.sfa.entities;

import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.ActivityTypeFilter;
import cz.solmetro.sfa.filters.CustomerContactFilter;
import cz.solmetro.sfa.filters.CustomerHierarchyNodeFilter;
import cz.solmetro.sfa.filters.ScenarioFilter;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer: its address, invoicing data, classification (type, segment, chain, network,
 * relation), area and state. Setters mark the row for upload.
 */
@DatabaseTable(tableName = Customer.Fields.TABLE_NAME)
public class Customer extends UploadableEntity implements INameProvider
{
	private static final long serialVersionUID = 1L;

	/**
	 * Column names used by the annotations below, with TABLE_NAME also naming the table. Queries
	 * that filter on a column can use these instead of literals.
	 */
	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblCustomer";

		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String ADDRESS_STREET = "street";
		public static final String ADDRESS_LAND_REGISTRY_NUMBER = "address_land_registry_number";
		public static final String ADDRESS_HOUSE_NUMBER = "address_house_number";
		public static final String ADDRESS_CITY = "city";
		public static final String ADDRESS_ZIP = "zip";
		public static final String ADDRESS_COUNTRY_ID = "address_country_id";
		public static final String INVOICE_NAME = "invoice_name";
		public static final String INVOICE_STREET = "invoice_street";
		public static final String INVOICE_LAND_REGISTRY_NUMBER = "invoice_land_registry_number";
		public static final String INVOICE_HOUSE_NUMBER = "invoice_house_number";
		public static final String INVOICE_CITY = "invoice_city";
		public static final String INVOICE_ZIP = "invoice_zip";
		public static final String INVOICE_COUNTRY_ID = "invoice_country_id";
		public static final String ICO = "ico";
		public static final String DIC = "dic";
		public static final String IS_VAT_PAYER = "is_vat_payer";
		public static final String CONTACT_NAME = "contact_name";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String TYPE_ID = "type_id";
		public static final String SEGMENT_ID = "segment_id";
		public static final String CHAIN_ID = "chain_id";
		public static final String NETWORK_ID = "network_id";
		public static final String DISTRIBUTOR_ID = "distributor_id";
		public static final String DISTRICT_ID = "district_id";
		public static final String AREA_ID = "area_id";
		public static final String CUSTOMER_RELATION_ID = "customer_relation_id";
		public static final String VOLUME_CATEGORY_ID = "volume_category_id";
		public static final String STATE = "state";
		public static final String VISIT_FREQUENCY = "visit_frequency";
		public static final String LOCATION_SOURCE = "location_source";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String INVOICE_RABAT = "invoice_rabat";
		public static final String CREDIT_LIMIT = "credit_limit";
		public static final String PAYMENT_MODE_ID = "payment_mode_id";
		public static final String DUE_PERIOD_ID = "due_period_id";
		public static final String EMPLOYEES_COUNT = "employees_count";
		public static final String IS_WHOLESALER = "is_wholesaler";
		public static final String IS_DIRECT_ORDER_ALLOWED = "is_direct_order_allowed";
		public static final String IS_TRANSFER_ORDER_ALLOWED = "is_transfer_order_allowed";
		public static final String DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT = "direct_order_min_allowed_total_price_without_vat";
	}

	/**
	 * Changes of these values are reported under the property, so listeners can tell them apart.
	 */
	public static class Properties
	{
		/**
		 * Each property carries the string resource of its label. Country, payment mode, due
		 * period, credit limit and state also carry a formatter that turns the value into text.
		 */
		public static final StringProperty NAME = new StringProperty(R.string.name);
		public static final StringProperty ADDRESS_STREET = new StringProperty(R.string.street);
		public static final StringProperty ADDRESS_LAND_REGISTRY_NUMBER = new StringProperty(R.string.land_registry_number);
		public static final StringProperty ADDRESS_HOUSE_NUMBER = new StringProperty(R.string.house_number);
		public static final StringProperty ADDRESS_CITY = new StringProperty(R.string.city);
		public static final StringProperty ADDRESS_ZIP = new StringProperty(R.string.zip);
		public static final EntityObjectProperty<Country> ADDRESS_COUNTRY = new EntityObjectProperty<Country>(R.string.country, new DefaultNameFormatter<Country>());
		public static final StringProperty INVOICE_NAME = new StringProperty(R.string.invoice_name);
		/**
		 * Invoice address properties reuse the address label resources, such as street, city and
		 * zip. They are still separate objects, so a listener can tell an invoice change from an
		 * address change by identity.
		 */
		public static final StringProperty INVOICE_STREET = new StringProperty(R.string.street);
		public static final StringProperty INVOICE_LAND_REGISTRY_NUMBER = new StringProperty(R.string.land_registry_number);
		public static final StringProperty INVOICE_HOUSE_NUMBER = new StringProperty(R.string.house_number);
		public static final StringProperty INVOICE_CITY = new StringProperty(R.string.city);
		public static final StringProperty INVOICE_ZIP = new StringProperty(R.string.zip);
		public static final EntityObjectProperty<Country> INVOICE_COUNTRY = new EntityObjectProperty<Country>(R.string.country, new DefaultNameFormatter<Country>());
		public static final StringProperty ICO = new StringProperty(R.string.ic);
		public static final StringProperty DIC = new StringProperty(R.string.dic);
		public static final EntityObjectProperty<PaymentMode> PAYMENT_MODE = new EntityObjectProperty<PaymentMode>(R.string.payment_mode, new DefaultNameFormatter<PaymentMode>());
		public static final EntityObjectProperty<DuePeriod> DUE_PERIOD = new EntityObjectProperty<DuePeriod>(R.string.due_period, new DefaultNameFormatter<DuePeriod>());
		public static final EntityObjectProperty<SfaDecimal> CREDIT_LIMIT = new EntityObjectProperty<SfaDecimal>(R.string.customer_detail_credit_limit, new DefaultContextNameFormatter<SfaDecimal>());
		public static final EntityObjectProperty<CustomerState> STATE = new EntityObjectProperty<CustomerState>(R.string.state, new DefaultContextNameFormatter<CustomerState>());
	}

	@DatabaseField(canBeNull = true, columnName = Fields.CODE)
	private String _code;
	@DatabaseField(canBeNull = true, columnName = Fields.NAME)
	private String _name;
	@DatabaseField(canBeNull = true, columnName = Fields.ADDRESS_STREET)
	private String _addressStreet;
	@DatabaseField(canBeNull = true, columnName = Fields.ADDRESS_LAND_REGISTRY_NUMBER)
	private String _addressLandRegistryNumber;
	@DatabaseField(canBeNull = true, columnName = Fields.ADDRESS_HOUSE_NUMBER)
	private String _addressHouseNumber;
	@DatabaseField(canBeNull = true, columnName = Fields.ADDRESS_CITY)
	private String _addressCity;
	@DatabaseField(canBeNull = true, columnName = Fields.ADDRESS_ZIP)
	private String _addressZip;
	@DatabaseField(canBeNull = true, columnName = Fields.ADDRESS_COUNTRY_ID)
	private UUID _addressCountryId;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_NAME)
	private String _invoiceName;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_STREET)
	private String _invoiceStreet;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_LAND_REGISTRY_NUMBER)
	private String _invoiceLandRegistryNumber;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_HOUSE_NUMBER)
	private String _invoiceHouseNumber;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_CITY)
	private String _invoiceCity;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_ZIP)
	private String _invoiceZip;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_COUNTRY_ID)
	private UUID _invoiceCountryId;
	/**
	 * The ICO column is indexed, which speeds queries that look customers up by it.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.ICO, index = true)
	private String _ico;
	@DatabaseField(canBeNull = true, columnName = Fields.DIC)
	private String _dic;
	/**
	 * Flags in non-null columns are primitives and start false. _isWholesaler is a Boolean and can
	 * stay null.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.IS_VAT_PAYER)
	private boolean _isVATPayer;
	@DatabaseField(canBeNull = true, columnName = Fields.CONTACT_NAME)
	private String _contactName;
	@DatabaseField(canBeNull = true, columnName = Fields.PHONE)
	private String _phone;
	@DatabaseField(canBeNull = true, columnName = Fields.EMAIL)
	private String _email;
	@DatabaseField(canBeNull = true, columnName = Fields.TYPE_ID)
	private UUID _typeId;
	@DatabaseField(canBeNull = true, columnName = Fields.SEGMENT_ID)
	private UUID _segmentId;
	@DatabaseField(canBeNull = true, columnName = Fields.CHAIN_ID)
	private UUID _chainId;
	@DatabaseField(canBeNull = true, columnName = Fields.NETWORK_ID)
	private UUID _networkId;
	@DatabaseField(canBeNull = true, columnName = Fields.DISTRIBUTOR_ID)
	private UUID _distributorId;
	@DatabaseField(canBeNull = true, columnName = Fields.DISTRICT_ID)
	private UUID _districtId;
	@DatabaseField(canBeNull = true, columnName = Fields.AREA_ID)
	private UUID _areaId;
	@DatabaseField(canBeNull = true, columnName = Fields.CUSTOMER_RELATION_ID)
	private UUID _relationId;
	@DatabaseField(canBeNull = true, columnName = Fields.VOLUME_CATEGORY_ID)
	private UUID _volumeCategoryId;
	/**
	 * State defaults to NEW, so a customer built by the no-argument constructor still has a value
	 * for the non-null column.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class, index = true)
	private CustomerState _state = CustomerState.NEW;
	@DatabaseField(canBeNull = true, columnName = Fields.VISIT_FREQUENCY)
	private Integer _visitFrequency;
	/**
	 * Location source defaults to NOT_SET, and updateFromJson also maps a missing value to
	 * NOT_SET.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.LOCATION_SOURCE, persisterClass = SfaEnumType.class)
	private LocationSourceType _locationSource = LocationSourceType.NOT_SET;
	@DatabaseField(canBeNull = true, columnName = Fields.LATITUDE)
	private Double _latitude;
	@DatabaseField(canBeNull = true, columnName = Fields.LONGITUDE)
	private Double _longitude;
	@DatabaseField(canBeNull = true, columnName = Fields.INVOICE_RABAT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _invoiceRabat;
	@DatabaseField(canBeNull = true, columnName = Fields.CREDIT_LIMIT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _creditLimit;
	@DatabaseField(canBeNull = true, columnName = Fields.PAYMENT_MODE_ID)
	private UUID _paymentModeId;
	@DatabaseField(canBeNull = true, columnName = Fields.DUE_PERIOD_ID)
	private UUID _duePeriodId;
	@DatabaseField(canBeNull = true, columnName = Fields.EMPLOYEES_COUNT)
	private String _employeesCount;
	@DatabaseField(canBeNull = true, columnName = Fields.IS_WHOLESALER)
	private Boolean _isWholesaler;
	@DatabaseField(canBeNull = false, columnName = Fields.IS_DIRECT_ORDER_ALLOWED)
	private boolean _isDirectOrderAllowed;
	@DatabaseField(canBeNull = false, columnName = Fields.IS_TRANSFER_ORDER_ALLOWED)
	private boolean _isTransferOrderAllowed;
	@DatabaseField(canBeNull = true, columnName = Fields.DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _directOrderMinAllowedTotalPriceWithoutVAT;

	/**
	 * Leaves the text fields null and requests no upload. ORMLite needs a no-argument constructor
	 * to build the rows it reads.
	 */
	public Customer()
	{
	}

	/**
	 * A customer made on this device: texts start empty, the state is NEW, and the row is marked
	 * for upload.
	 */
	public Customer(boolean isNew)
	{
		// Passing false behaves like the no-argument constructor. Ids, decimals, coordinates and
		// the visit frequency stay null even when isNew is true.
		if (isNew)
		{
			_code = "";
			_name = "";
			_addressStreet = "";
			_addressLandRegistryNumber = "";
			_addressHouseNumber = "";
			_addressCity = "";
			_addressZip = "";
			_invoiceName = "";
			_invoiceStreet = "";
			_invoiceLandRegistryNumber = "";
			_invoiceHouseNumber = "";
			_invoiceCity = "";
			_invoiceZip = "";
			_ico = "";
			_dic = "";
			_contactName = "";
			_phone = "";
			_email = "";
			_employeesCount = "";
			_state = CustomerState.NEW;
			_locationSource = LocationSourceType.NOT_SET;
			requestUpload();
		}
	}

	// Address ////////////////////////////////////////////////////////////////////////////////////

	public String getCode() { return _code; }
	/**
	 * setCode, like several setters without a Properties entry, reports the old and new values to
	 * requestUpload before the field changes.
	 */
	public void setCode(String code) { requestUpload(_code, code); _code = code; }

	@Override
	public String getName() { return _name; }
	/**
	 * Setters with a Properties entry keep the old value in a local, assign the field, then call
	 * requestUpload with the property, so the change is reported under that property with both
	 * values.
	 */
	public void setName(String name) { String old = _name; _name = name; requestUpload(Properties.NAME, old, name); }

	public String getAddressStreet() { return _addressStreet; }
	public void setAddressStreet(String value) { String old = _addressStreet; _addressStreet = value; requestUpload(Properties.ADDRESS_STREET, old, value); }

	public String getAddressLandRegistryNumber() { return _addressLandRegistryNumber; }
	public void setAddressLandRegistryNumber(String value) { String old = _addressLandRegistryNumber; _addressLandRegistryNumber = value; requestUpload(Properties.ADDRESS_LAND_REGISTRY_NUMBER, old, value); }

	public String getAddressHouseNumber() { return _addressHouseNumber; }
	public void setAddressHouseNumber(String value) { String old = _addressHouseNumber; _addressHouseNumber = value; requestUpload(Properties.ADDRESS_HOUSE_NUMBER, old, value); }

	public String getAddressCity() { return _addressCity; }
	public void setAddressCity(String value) { String old = _addressCity; _addressCity = value; requestUpload(Properties.ADDRESS_CITY, old, value); }

	public String getAddressZip() { return _addressZip; }
	public void setAddressZip(String value) { String old = _addressZip; _addressZip = value; requestUpload(Properties.ADDRESS_ZIP, old, value); }

	public UUID getAddressCountryId() { return _addressCountryId; }

	@JSON(include = false)
	public Country getAddressCountry() { return getDao(Country.class).load(_addressCountryId); }
	/**
	 * The change is reported under ADDRESS_COUNTRY with the old and new country ids, not with
	 * Country objects.
	 */
	public void setAddressCountry(Country country) { UUID old = _addressCountryId; _addressCountryId = getNullableId(country); requestUpload(Properties.ADDRESS_COUNTRY, old, _addressCountryId); }

	/**
	 * The street followed by the numbers, e.g. "Main 12/3": land registry number, a slash, house
	 * number; a missing part and its slash are left out.
	 */
	@JSON(include = false)
	public String getAddressStreetWithNumbers()
	{
		// For example, street "Main" with land registry number "12" and house number "3" gives
		// "12/3" and then "Main 12/3"; with only "3" the result is "Main 3".
		String numbers = CustomerAddressInfo.join("/", _addressLandRegistryNumber, _addressHouseNumber);
		return CustomerAddressInfo.join(" ", _addressStreet, numbers);
	}

	/**
	 * One line address, e.g. "Main 12/3, 11000 Prague".
	 */
	@JSON(include = false)
	public String getAddress()
	{
		// The street part and the zip-and-city part are joined by a comma and space, so a missing
		// zip and city leaves only the street part.
		return CustomerAddressInfo.join(", ", getAddressStreetWithNumbers(), CustomerAddressInfo.join(" ", _addressZip, _addressCity));
	}

	// Invoicing //////////////////////////////////////////////////////////////////////////////////

	public String getInvoiceName() { return _invoiceName; }
	public void setInvoiceName(String value) { String old = _invoiceName; _invoiceName = value; requestUpload(Properties.INVOICE_NAME, old, value); }

	public String getInvoiceStreet() { return _invoiceStreet; }
	public void setInvoiceStreet(String value) { String old = _invoiceStreet; _invoiceStreet = value; requestUpload(Properties.INVOICE_STREET, old, value); }

	public String getInvoiceLandRegistryNumber() { return _invoiceLandRegistryNumber; }
	public void setInvoiceLandRegistryNumber(String value) { String old = _invoiceLandRegistryNumber; _invoiceLandRegistryNumber = value; requestUpload(Properties.INVOICE_LAND_REGISTRY_NUMBER, old, value); }

	public String getInvoiceHouseNumber() { return _invoiceHouseNumber; }
	public void setInvoiceHouseNumber(String value) { String old = _invoiceHouseNumber; _invoiceHouseNumber = value; requestUpload(Properties.INVOICE_HOUSE_NUMBER, old, value); }

	public String getInvoiceCity() { return _invoiceCity; }
	public void setInvoiceCity(String value) { String old = _invoiceCity; _invoiceCity = value; requestUpload(Properties.INVOICE_CITY, old, value); }

	public String getInvoiceZip() { return _invoiceZip; }
	public void setInvoiceZip(String value) { String old = _invoiceZip; _invoiceZip = value; requestUpload(Properties.INVOICE_ZIP, old, value); }

	public UUID getInvoiceCountryId() { return _invoiceCountryId; }

	@JSON(include = false)
	public Country getInvoiceCountry() { return getDao(Country.class).load(_invoiceCountryId); }
	public void setInvoiceCountry(Country country) { UUID old = _invoiceCountryId; _invoiceCountryId = getNullableId(country); requestUpload(Properties.INVOICE_COUNTRY, old, _invoiceCountryId); }

	public String getICO() { return _ico; }
	public void setICO(String value) { String old = _ico; _ico = value; requestUpload(Properties.ICO, old, value); }

	public String getDIC() { return _dic; }
	public void setDIC(String value) { String old = _dic; _dic = value; requestUpload(Properties.DIC, old, value); }

	public boolean getIsVATPayer() { return _isVATPayer; }
	/**
	 * The primitive old value is boxed into a Boolean and passed to the two-argument
	 * requestUpload, so this change carries no property.
	 */
	public void setIsVATPayer(boolean value) { Boolean old = _isVATPayer; _isVATPayer = value; requestUpload(old, value); }

	public SfaDecimal getInvoiceRabat() { return _invoiceRabat; }
	/**
	 * setInvoiceRabat reports without a property, so the rabat change carries only its old and new
	 * values.
	 */
	public void setInvoiceRabat(SfaDecimal value) { requestUpload(_invoiceRabat, value); _invoiceRabat = value; }

	/** The price finder of the last date and distributor asked for; its prices are kept with it. */
	private transient CustomerPriceFinder _priceFinder;
	/**
	 * The cache fields are transient, so Java serialization does not keep them, and as they have
	 * no DatabaseField annotation the table has no columns for them. A deserialized customer
	 * builds its finder again.
	 */
	private transient SfaDate _priceFinderDate;
	private transient UUID _priceFinderDistributorId;

	/**
	 * The customer's price of the SKU in the unit on the date, with the distributor's catalogues.
	 */
	public CustomerPriceFinderData getPriceData(SfaDate date, UUID distributorId, Sku sku, SkuPackageUnit unit)
	{
		// Both overloads go through getPriceFinder, so consecutive calls with the same date and
		// distributor reuse one finder and its loaded prices.
		return getPriceFinder(date, distributorId).getPrice(sku, unit);
	}

	/**
	 * As getPriceData by SKU, the default price standing in for the SKU's own.
	 */
	public CustomerPriceFinderData getPriceData(SfaDate date, UUID distributorId, UUID skuId, UUID unitId, SfaDecimal defaultPrice)
	{
		return getPriceFinder(date, distributorId).getPrice(skuId, unitId, defaultPrice);
	}

	private CustomerPriceFinder getPriceFinder(SfaDate date, UUID distributorId)
	{
		// A new finder is built when none exists, or when the date or distributor differs from the
		// cached ones as compared by EqualUtils.areEqual. For example, two calls for date D and
		// distributor X share one finder; a call for D and Y replaces it, and a later call for X
		// builds yet another.
		if (_priceFinder == null || !EqualUtils.areEqual(date, _priceFinderDate) || !EqualUtils.areEqual(distributorId, _priceFinderDistributorId))
		{
			_priceFinder = new CustomerPriceFinder(getId(), distributorId, date);
			_priceFinderDate = date;
			_priceFinderDistributorId = distributorId;
		}
		return _priceFinder;
	}

	public SfaDecimal getCreditLimit() { return _creditLimit; }
	public void setCreditLimit(SfaDecimal value) { SfaDecimal old = _creditLimit; _creditLimit = value; requestUpload(Properties.CREDIT_LIMIT, old, value); }

	public UUID getPaymentModeId() { return _paymentModeId; }
	/**
	 * setPaymentMode goes through this setter, so every change of payment mode is reported under
	 * PAYMENT_MODE.
	 */
	public void setPaymentModeId(UUID value) { UUID old = _paymentModeId; _paymentModeId = value; requestUpload(Properties.PAYMENT_MODE, old, value); }

	@JSON(include = false)
	public PaymentMode getPaymentMode() { return getDao(PaymentMode.class).load(_paymentModeId); }
	public void setPaymentMode(PaymentMode value) { setPaymentModeId(getNullableId(value)); }

	public UUID getDuePeriodId() { return _duePeriodId; }
	public void setDuePeriodId(UUID value) { UUID old = _duePeriodId; _duePeriodId = value; requestUpload(Properties.DUE_PERIOD, old, value); }

	@JSON(include = false)
	public DuePeriod getDuePeriod() { return getDao(DuePeriod.class).load(_duePeriodId); }
	public void setDuePeriod(DuePeriod value) { setDuePeriodId(getNullableId(value)); }

	public String getEmployeesCount() { return _employeesCount; }
	/**
	 * The employees count is free text, not a number, and is reported without a property.
	 */
	public void setEmployeesCount(String value) { requestUpload(_employeesCount, value); _employeesCount = value; }

	/**
	 * The order flags, the wholesaler flag and the minimum direct order total have no setters, so
	 * only updateFromJson changes them.
	 */
	public boolean getIsDirectOrderAllowed() { return _isDirectOrderAllowed; }
	public boolean getIsTransferOrderAllowed() { return _isTransferOrderAllowed; }
	public SfaDecimal getDirectOrderMinAllowedTotalPriceWithoutVAT() { return _directOrderMinAllowedTotalPriceWithoutVAT; }
	public Boolean getIsWholesaler() { return _isWholesaler; }

	// Contact ////////////////////////////////////////////////////////////////////////////////////

	public String getContactName() { return _contactName; }
	public void setContactName(String value) { requestUpload(_contactName, value); _contactName = value; }

	public String getPhone() { return _phone; }
	public void setPhone(String value) { requestUpload(_phone, value); _phone = value; }

	public String getEmail() { return _email; }
	public void setEmail(String value) { requestUpload(_email, value); _email = value; }

	/** The active contacts, loaded at first use; the contact edit adds a new one and drops one set inactive. */
	private transient List<CustomerContact> _contacts;

	/**
	 * Loads the active contacts once and keeps that list. Later calls return the same list for the
	 * life of the object, so contacts changed in the database in the meantime are not seen.
	 */
	private List<CustomerContact> getContactList()
	{
		if (_contacts == null)
		{
			CustomerContactFilter filter = new CustomerContactFilter();
			filter.CustomerId = getId();
			filter.State = EntityState.Active;
			// The DAO result is copied into a new ArrayList, so adding and removing do not depend
			// on the list type the DAO returns.
			_contacts = new ArrayList<CustomerContact>(getDao(CustomerContact.class).getByFilter(filter));
		}
		return _contacts;
	}

	/**
	 * add and remove change only the cached list; nothing is saved or deleted in the database
	 * here. remove finds the element through CustomerContact equality.
	 */
	public void addContact(CustomerContact contact) { getContactList().add(contact); }
	public void removeContact(CustomerContact contact) { getContactList().remove(contact); }

	/**
	 * Contacts can be added and changed while the customer is editable; an imported contact stays
	 * as the server sent it. A null contact asks about adding one.
	 */
	public boolean isContactEditable(CustomerContact contact)
	{
		return isEditable() && (contact == null || !contact.getIsImported());
	}

	/**
	 * The active contacts that have an e-mail address.
	 */
	@JSON(include = false)
	public List<CustomerContact> getEmailContacts() throws SQLException
	{
		List<CustomerContact> result = new ArrayList<CustomerContact>();
		for (CustomerContact contact : getContactList())
		{
			// A null address, or one made only of spaces, is skipped, because trim makes a blank
			// address count as empty.
			if (contact.getEmail() != null && !contact.getEmail().trim().isEmpty()) result.add(contact);
		}
		return result;
	}

	// Classification /////////////////////////////////////////////////////////////////////////////

	public UUID getTypeId() { return _typeId; }
	@JSON(include = false)
	public CustomerType getType() { return getDao(CustomerType.class).load(_typeId); }
	/**
	 * Classification setters store the id of the given row and pass the old and new ids to
	 * requestUpload before assigning, with no Properties entry.
	 */
	public void setType(CustomerType value) { UUID id = getNullableId(value); requestUpload(_typeId, id); _typeId = id; }

	public UUID getSegmentId() { return _segmentId; }
	@JSON(include = false)
	public CustomerSegment getSegment() { return getDao(CustomerSegment.class).load(_segmentId); }
	public void setSegment(CustomerSegment value) { UUID id = getNullableId(value); requestUpload(_segmentId, id); _segmentId = id; }

	public UUID getChainId() { return _chainId; }
	@JSON(include = false)
	public CustomerChain getChain() { return getDao(CustomerChain.class).load(_chainId); }
	public void setChain(CustomerChain value) { UUID id = getNullableId(value); requestUpload(_chainId, id); _chainId = id; }

	public UUID getNetworkId() { return _networkId; }
	@JSON(include = false)
	public CustomerNetwork getNetwork() { return getDao(CustomerNetwork.class).load(_networkId); }
	public void setNetwork(CustomerNetwork value) { UUID id = getNullableId(value); requestUpload(_networkId, id); _networkId = id; }

	public UUID getDistributorId() { return _distributorId; }
	@JSON(include = false)
	public CustomerDistributor getDistributor() { return getDao(CustomerDistributor.class).load(_distributorId); }
	public void setDistributor(CustomerDistributor value) { UUID id = getNullableId(value); requestUpload(_distributorId, id); _distributorId = id; }

	public UUID getDistrictId() { return _districtId; }
	public void setDistrictId(UUID value) { requestUpload(_districtId, value); _districtId = value; }

	public UUID getRelationId() { return _relationId; }
	public void setRelationId(UUID value) { requestUpload(_relationId, value); _relationId = value; }
	@JSON(include = false)
	public CustomerRelation getRelation() { return getDao(CustomerRelation.class).load(_relationId); }
	public void setRelation(CustomerRelation value) { setRelationId(getNullableId(value)); }

	public UUID getVolumeCategoryId() { return _volumeCategoryId; }
	public void setVolumeCategoryId(UUID value) { requestUpload(_volumeCategoryId, value); _volumeCategoryId = value; }

	public CustomerState getState() { return _state; }
	/**
	 * Changing the state also changes isEditable, which reads the same field.
	 */
	public void setState(CustomerState value) { CustomerState old = _state; _state = value; requestUpload(Properties.STATE, old, value); }

	/**
	 * A customer can be changed while it is not discarded or inactive.
	 */
	@JSON(include = false)
	public boolean isEditable()
	{
		// Every state other than DISCARDED and INACTIVE, NEW included, leaves the customer
		// editable, and a null state counts as editable too.
		return _state != CustomerState.DISCARDED && _state != CustomerState.INACTIVE;
	}

	// Area ///////////////////////////////////////////////////////////////////////////////////////

	public UUID getAreaId() { return _areaId; }
	/**
	 * setAreaId changes only the customer's own area. The area links read by getAreaIds are left
	 * alone, and createCustomerArea makes a link.
	 */
	public void setAreaId(UUID value) { requestUpload(_areaId, value); _areaId = value; }

	/**
	 * The area is an OrgUnit row, loaded by id on each call.
	 */
	@JSON(include = false)
	public OrgUnit getArea() { return getDao(OrgUnit.class).load(_areaId); }

	/**
	 * The customer's own area and the areas of its active area links, each once.
	 */
	@JSON(include = false)
	public List<UUID> getAreaIds()
	{
		List<UUID> ids = new ArrayList<UUID>();
		// The own area comes first when set. Active link areas follow in the order the DAO returns
		// them, and any already listed is skipped. For example, own area A with active links to A
		// and B gives [A, B].
		if (_areaId != null) ids.add(_areaId);
		for (CustomerArea area : getDao(CustomerArea.class).getByFilter(new IClause[] {
				new EqualFilter(CustomerArea.Fields.CUSTOMER_UID, getId()),
				new EqualFilter(CustomerArea.Fields.STATE, EntityState.Active) }))
		{
			if (!ids.contains(area.getAreaUid())) ids.add(area.getAreaUid());
		}
		return ids;
	}

	/**
	 * Links the customer to its area with a new active area link. Nothing is made without an area.
	 */
	public void createCustomerArea()
	{
		// Without an area there is nothing to link, so the call returns quietly. A new link is
		// saved on every call, and existing links are not looked up first.
		if (_areaId == null) return;
		CustomerArea area = new CustomerArea();
		area.setCustomerUid(getId());
		area.setAreaUid(_areaId);
		// The link is made active, so getAreaIds, which reads only active links, includes it.
		area.setState(EntityState.Active);
		getDao(CustomerArea.class).save(area);
	}

	/**
	 * Opens the customer's compensation account for the year.
	 */
	public void CreateCompensationAccount(int year)
	{
		// The account's setters call requestUpload, so the new account is reported for upload
		// before it is saved. Each call adds an account, and no check is made for one that already
		// exists for the year.
		CompensationAccount account = new CompensationAccount();
		account.setCustomerId(getId());
		account.setYear(year);
		account.setState(EntityState.Active);
		getDao(CompensationAccount.class).save(account);
	}

	/**
	 * The customer's active nodes in the given hierarchy.
	 */
	@JSON(include = false)
	public List<CustomerHierarchyNode> getCustomerHierarchyNode(UUID customerHierarchyId)
	{
		CustomerHierarchyNodeFilter filter = new CustomerHierarchyNodeFilter();
		filter.customerId = getId();
		filter.customerHierarchyId = customerHierarchyId;
		filter.state = EntityState.Active;
		// Only active nodes are returned, and the hierarchy id narrows the search to one
		// hierarchy.
		return getDao(CustomerHierarchyNode.class).getByFilter(filter);
	}

	/**
	 * The active scenarios of the activity type, realized on the mobile client, that have the
	 * customer in their scope and are assigned to the area.
	 */
	@JSON(include = false)
	public List<Scenario> getScenarios(UUID activityTypeId, UUID areaId)
	{
		ScenarioFilter filter = new ScenarioFilter();
		filter.state = ScenarioState.ACTIVE;
		filter.enableRealizationOnMobileClient = true;
		filter.customerIdInScope = getId();
		// The filter takes a list of areas, but it gets only the one passed in.
		filter.assignedToAreasId = java.util.Collections.singletonList(areaId);
		// Related activity types are matched through a nested ActivityTypeFilter on the type id.
		filter.relatedActivityTypes = new ActivityTypeFilter();
		filter.relatedActivityTypes.id = activityTypeId;
		return getDao(Scenario.class).getByFilter(filter);
	}

	/**
	 * True when more than limit customers are stored.
	 */
	public static boolean existMoreThan(int limit)
	{
		// Only rows whose row-is-allowed column is true are counted, and the comparison is strict:
		// with a limit of 100, 100 rows give false and 101 give true.
		return SfaApp.getInstance().getDao(Customer.class).getCountOf(new IClause[] {
				new EqualFilter(SfaEntity.Fields.ROW_IS_ALLOWED, true) }) > limit;
	}

	// Visits and location ////////////////////////////////////////////////////////////////////////

	public Integer getVisitFrequency() { return _visitFrequency; }
	/**
	 * The visit frequency is a count of days, as isFrequencyOver compares it with the whole days
	 * since the last visit.
	 */
	public void setVisitFrequency(Integer value) { requestUpload(_visitFrequency, value); _visitFrequency = value; }

	public LocationSourceType getLocationSource() { return _locationSource; }
	public void setLocationSource(LocationSourceType value) { requestUpload(_locationSource, value); _locationSource = value; }

	/**
	 * Latitude and longitude have no setters, so only updateFromJson changes them.
	 */
	public Double getLatitude() { return _latitude; }
	public Double getLongitude() { return _longitude; }

	@JSON(include = false)
	public boolean hasLocation() { return _latitude != null && _longitude != null; }

	/**
	 * The date of the last activity shown in the customer list, or null.
	 */
	@JSON(include = false)
	public Date getLastVisitDate()
	{
		// Without an optimization row for the customer the result is null.
		CustomerOptimization optimization = CustomerOptimization.forCustomer(getId());
		return optimization == null ? null : optimization.getLastActivityDateForList();
	}

	/**
	 * Whole days since the last visit, or null without a visit.
	 */
	@JSON(include = false)
	public Integer getDaysFromLastVisit()
	{
		Date last = getLastVisitDate();
		// The millisecond difference is cut down to whole days, not rounded, so 47 hours give 1. A
		// last visit dated in the future gives 0 or a negative count.
		return last == null ? null : (int) TimeUnit.MILLISECONDS.toDays(new Date().getTime() - last.getTime());
	}

	/**
	 * True when the last visit is older than the visit frequency in days.
	 */
	@JSON(include = false)
	public boolean isFrequencyOver()
	{
		Integer days = getDaysFromLastVisit();
		// The comparison is strict and needs both values. With a frequency of 7, seven days is not
		// over and eight is, while no visit or no frequency gives false.
		return days != null && _visitFrequency != null && days > _visitFrequency;
	}

	/**
	 * Colour of the customer's point in the list, chosen by the list point mode setting: the
	 * type's, segment's or relation's colour, or by the direct order flag; white by default.
	 */
	@JSON(include = false)
	public int getColor()
	{
		String color = null;
		// The point mode setting is read anew on every call, so a change of the setting shows on
		// the next call.
		switch (Setting.getCustomerListPointMode())
		{
			case CUSTOMER_TYPE:
				color = getType() == null ? null : getType().getColor();
				break;
			case CUSTOMER_SEGMENT:
				color = getSegment() == null ? null : getSegment().getColor();
				break;
			case CUSTOMER_RELATION:
				color = getRelation() == null ? null : getRelation().getColor();
				break;
			case CUSTOMER_IS_DIRECT_ORDER_ALLOWED:
				// Direct order mode uses two fixed colours, one for customers allowed direct
				// orders and one for the rest.
				color = _isDirectOrderAllowed ? "#d80073" : "#0050ef";
				break;
			default:
				color = "#ffffff";
		}
		// A null colour, whether from a missing type, segment or relation or from one without a
		// colour, gives Color.TRANSPARENT. Other strings go through Color.parseColor, which throws
		// IllegalArgumentException for text it cannot parse.
		return color == null ? Color.TRANSPARENT : Color.parseColor(color);
	}

	/**
	 * A base for names of files that belong to the customer: code and name with every character
	 * other than a letter or digit turned into "_", e.g. "C1_Alfa_s_r_o_".
	 */
	@JSON(include = false)
	public String getRecommendedFileName()
	{
		// The regex keeps Unicode letters and digits, so accented names survive. Every other
		// character, spaces and dots included, becomes one underscore.
		return (CustomerAddressInfo.join("_", _code, _name)).replaceAll("[^\\p{L}\\p{N}]", "_");
	}

	// Synchronization ////////////////////////////////////////////////////////////////////////////

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// Every column is overwritten from the server's JSON. Id and State are read with the flag
		// false, matching their required values, while the linked ids and optional numbers are
		// read with true.
		setId(JsonUtility.GetUUID(json, "Id", false));
		_code = JsonUtility.GetString(json, "Code");
		_name = JsonUtility.GetString(json, "Name");
		_addressStreet = JsonUtility.GetString(json, "AddressStreet");
		_addressLandRegistryNumber = JsonUtility.GetString(json, "AddressLandRegistryNumber");
		_addressHouseNumber = JsonUtility.GetString(json, "AddressHouseNumber");
		_addressCity = JsonUtility.GetString(json, "AddressCity");
		_addressZip = JsonUtility.GetString(json, "AddressZip");
		_addressCountryId = JsonUtility.GetUUID(json, "AddressCountryId", true);
		_invoiceName = JsonUtility.GetString(json, "InvoiceName");
		_invoiceStreet = JsonUtility.GetString(json, "InvoiceStreet");
		_invoiceLandRegistryNumber = JsonUtility.GetString(json, "InvoiceLandRegistryNumber");
		_invoiceHouseNumber = JsonUtility.GetString(json, "InvoiceHouseNumber");
		_invoiceCity = JsonUtility.GetString(json, "InvoiceCity");
		_invoiceZip = JsonUtility.GetString(json, "InvoiceZip");
		_invoiceCountryId = JsonUtility.GetUUID(json, "InvoiceCountryId", true);
		_ico = JsonUtility.GetString(json, "ICO");
		_dic = JsonUtility.GetString(json, "DIC");
		// Boolean.TRUE.equals turns a null result into false, as the non-null primitive column
		// needs, and the same is done for both order flags.
		_isVATPayer = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsVATPayer", true));
		_contactName = JsonUtility.GetString(json, "ContactName");
		// Phone and email fall back to an empty string when GetString yields null, unlike the
		// other texts, which keep null.
		_phone = java.util.Objects.toString(JsonUtility.GetString(json, "Phone"), "");
		_email = java.util.Objects.toString(JsonUtility.GetString(json, "Email"), "");
		_typeId = JsonUtility.GetUUID(json, "TypeId", true);
		_segmentId = JsonUtility.GetUUID(json, "SegmentId", true);
		_chainId = JsonUtility.GetUUID(json, "ChainId", true);
		_networkId = JsonUtility.GetUUID(json, "NetworkId", true);
		_distributorId = JsonUtility.GetUUID(json, "DistributorId", true);
		_districtId = JsonUtility.GetUUID(json, "DistrictId", true);
		_areaId = JsonUtility.GetUUID(json, "AreaId", true);
		_relationId = JsonUtility.GetUUID(json, "RelationId", true);
		_volumeCategoryId = JsonUtility.GetUUID(json, "VolumeCategoryId", true);
		// The field's NEW default does not apply here, since the server's state always replaces
		// it.
		_state = JsonUtility.GetEnum(json, "State", false, CustomerState.class);
		_visitFrequency = JsonUtility.GetInteger(json, "VisitFrequency", true);
		LocationSourceType locationSource = JsonUtility.GetEnum(json, "LocationSource", true, LocationSourceType.class);
		// A missing location source is stored as NOT_SET, matching the field's default.
		_locationSource = locationSource == null ? LocationSourceType.NOT_SET : locationSource;
		// The coordinates are read straight from the JSONObject. isNull is true for a missing key
		// and for a JSON null, and getDouble also accepts a numeric string.
		_latitude = json.isNull("Latitude") ? null : json.getDouble("Latitude");
		_longitude = json.isNull("Longitude") ? null : json.getDouble("Longitude");
		_invoiceRabat = JsonUtility.GetSfaDecimal(json, "InvoiceRabat", true);
		_creditLimit = JsonUtility.GetSfaDecimal(json, "CreditLimit", true);
		_paymentModeId = JsonUtility.GetUUID(json, "PaymentModeId", true);
		_duePeriodId = JsonUtility.GetUUID(json, "DuePeriodId", true);
		_employeesCount = JsonUtility.GetString(json, "EmployeesCount");
		// _isWholesaler keeps a null from the server, unlike the other flags.
		_isWholesaler = JsonUtility.GetBoolean(json, "IsWholesaler", true);
		_isDirectOrderAllowed = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsDirectOrderAllowed", true));
		_isTransferOrderAllowed = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "IsTransferOrderAllowed", true));
		_directOrderMinAllowedTotalPriceWithoutVAT = JsonUtility.GetSfaDecimal(json, "DirectOrderMinAllowedTotalPriceWithoutVAT", true);
		// Cleared last, after every field is set, so the loaded values do not count as local edits
		// waiting for upload.
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		// A new snapshot is taken on each call.
		return new Json(this);
	}

	/**
	 * The values sent to the server, taken when the upload starts.
	 */
	public static class Json extends SfaEntity.Json
	{
		/**
		 * Latitude, longitude, the wholesaler flag, both order flags and the minimum direct order
		 * total are not copied. The snapshot carries only the fields listed here besides those of
		 * the base class.
		 */
		public final String code, name, addressStreet, addressLandRegistryNumber, addressHouseNumber, addressCity, addressZip;
		public final UUID addressCountryId;
		public final String invoiceName, invoiceStreet, invoiceLandRegistryNumber, invoiceHouseNumber, invoiceCity, invoiceZip;
		public final UUID invoiceCountryId;
		public final String ico, dic;
		public final boolean isVATPayer;
		public final String contactName, phone, email;
		public final UUID typeId, segmentId, chainId, networkId, distributorId, districtId, areaId, relationId, volumeCategoryId;
		public final CustomerState state;
		public final Integer visitFrequency;
		public final LocationSourceType locationSource;
		public final SfaDecimal invoiceRabat, creditLimit;
		public final UUID paymentModeId, duePeriodId;
		public final String employeesCount;

		/**
		 * Reads the private fields directly, so the snapshot holds the values as they are at this
		 * moment and triggers no lazy loads.
		 */
		public Json(Customer c)
		{
			super(c);
			code = c._code; name = c._name; addressStreet = c._addressStreet; addressLandRegistryNumber = c._addressLandRegistryNumber;
			addressHouseNumber = c._addressHouseNumber; addressCity = c._addressCity; addressZip = c._addressZip; addressCountryId = c._addressCountryId;
			invoiceName = c._invoiceName; invoiceStreet = c._invoiceStreet; invoiceLandRegistryNumber = c._invoiceLandRegistryNumber;
			invoiceHouseNumber = c._invoiceHouseNumber; invoiceCity = c._invoiceCity; invoiceZip = c._invoiceZip; invoiceCountryId = c._invoiceCountryId;
			ico = c._ico; dic = c._dic; isVATPayer = c._isVATPayer; contactName = c._contactName; phone = c._phone; email = c._email;
			typeId = c._typeId; segmentId = c._segmentId; chainId = c._chainId; networkId = c._networkId; distributorId = c._distributorId;
			districtId = c._districtId; areaId = c._areaId; relationId = c._relationId; volumeCategoryId = c._volumeCategoryId;
			state = c._state; visitFrequency = c._visitFrequency; locationSource = c._locationSource;
			invoiceRabat = c._invoiceRabat; creditLimit = c._creditLimit; paymentModeId = c._paymentModeId; duePeriodId = c._duePeriodId;
			employeesCount = c._employeesCount;
		}
	}

	@Override
	public String toString()
	{
		// The string form is the name, as with getName, so a customer with a null name gives null.
		return _name;
	}
}
