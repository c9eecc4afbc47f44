/*
 * Abstract persisted contact person of a customer, mapped by ORMLite to tblCustomerContact and
 * exposed to flexjson serialization through @JSON-annotated getters. Local edits go through
 * setters that report each change with requestUpload. updateFromJson fills the same fields
 * straight from a server JSON object and then calls setNotChanged, so loaded data does not count
 * as a local change. Type and customer are kept only as UUIDs and resolved to entities through
 * getDao on each access. The nested Properties class holds display descriptors (label resources,
 * formatters, validators) for the contact's attributes.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IPerson;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.EmailAddressValidator;
import cz.solmetro.amber.utils.HasExactlyXCharactersValidator;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerContactBase extends UploadableEntity implements IPerson
{
	// Constants definition	
	public static final String FIELD_NAME_FIRST_NAME = "first_name";
	public static final String FIELD_NAME_LAST_NAME = "last_name";
	public static final String FIELD_NAME_PHONE = "phone";
	public static final String FIELD_NAME_FAX = "fax";
	public static final String FIELD_NAME_CELLULAR = "cellular";
	public static final String FIELD_NAME_EMAIL = "email";
	public static final String FIELD_NAME_COMMENT = "comment";
	public static final String FIELD_NAME_TYPE_ID = "type_id";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_BIRTH_DATE = "birth_date";
	public static final String FIELD_NAME_EXTERNAL_CODE = "external_code";
	public static final String FIELD_NAME_TITLE = "title";
	public static final String FIELD_NAME_JOB_FUNCTION = "job_function";
	public static final String FIELD_NAME_IS_IMPORTED = "is_imported";
	
	public static final String TABLE_NAME = "tblCustomerContact";
	
	private static final long serialVersionUID = -1658259520821844549L;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Fields definition
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_FIRST_NAME)
	private String _firstName;
	
	/**
	 * Like every column here except birth_date, this one is declared non-null in the mapping, so
	 * it needs a value (possibly empty) before the row is written.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_LAST_NAME)
	private String _lastName;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PHONE)
	private String _phone;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_FAX)
	private String _fax;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CELLULAR)
	private String _cellular;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_EMAIL)
	private String _email;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_COMMENT)
	private String _comment;
	
	/**
	 * Only the ContactType id is stored; getType resolves it on demand.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE_ID)
	private UUID _typeId;
	
	/**
	 * EntityState is stored through the custom SfaEnumType persister instead of ORMLite's default
	 * enum handling.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_ID)
	private UUID _customerId;
	
	/**
	 * The only nullable column; SfaDate is converted by the SfaDateType persister, and
	 * updateFromJson accepts a missing birth date.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_BIRTH_DATE, persisterClass = SfaDateType.class)
	private SfaDate _birthDate;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_EXTERNAL_CODE)
	private String externalCode;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_TITLE)
	private String title;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_JOB_FUNCTION)
	private String jobFunction;

	/**
	 * Primitive boolean, so it reads false until set; updateFromJson requires the value to be
	 * present.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_IMPORTED)
	private boolean isImported;
		
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// IPerson implementation
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	@JSON (include = true)
	public String getFirstName()
	{
		return _firstName;
	}
	
	public void setFirstName(String value)
	{
		// requestUpload receives the old value before the field is overwritten; the setters
		// through setBirthDate all follow this order.
		requestUpload(_firstName, value);
		_firstName = value;
	}
	
	@Override
	@JSON (include = true)
	public String getLastName()
	{
		return _lastName;
	}
	
	public void setLastName(String value)
	{
		requestUpload(_lastName, value);
		_lastName = value;
		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Properties implementation
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@JSON (include = true)
	public String getPhone()
	{
		return _phone;
	}
	
	public void setPhone(String value)
	{
		requestUpload(_phone, value);
		_phone = value;
	}
	
	@JSON (include = true)
	public String getFax()
	{
		return _fax;
	}
	
	public void setFax(String value)
	{
		requestUpload(_fax, value);
		_fax = value;
	}
	
	@JSON (include = true)
	public String getCellular()
	{
		return _cellular;
	}
	
	public void setCellular(String value)
	{
		requestUpload(_cellular, value);
		_cellular = value;
	}
	
	@JSON (include = true)
	public String getEmail()
	{
		return _email;
	}
	
	public void setEmail(String value)
	{
		requestUpload(_email, value);
		_email = value;
	}
	
	@JSON (include = true)
	public String getComment()
	{
		return _comment;
	}
	
	public void setComment(String value)
	{
		requestUpload(_comment, value);
		_comment = value;
	}
	
	/**
	 * Excluded from JSON output; getTypeUid publishes the type id instead.
	 */
	@JSON (include = false)
	public UUID getTypeId()
	{
		return _typeId;
	}
	
	public void setTypeId(UUID value)
	{
		requestUpload(_typeId, value);
		_typeId = value;
	}
	
	@JSON (include = false)
	public ContactType getType()
	{
		// Loads the ContactType from its DAO on each call; nothing is cached in this object.
		return getDao(ContactType.class).load(_typeId);
	}
	
	public void setType(ContactType entity)
	{
		// Delegates to setTypeId so the change is reported; a null entity throws
		// NullPointerException here.
		setTypeId(entity.getId());
	}
	
	@JSON (include = true)
	public UUID getTypeUid()
	{
		// Returns null when no ContactType loads for _typeId, otherwise the loaded entity's id.
		if (getType() == null) return null;
		
		return getType().getId();
	}
	
	@JSON (include = true)
	public EntityState getState()
	{
		return _state;
	}
	
	public void setState(EntityState value)
	{
		requestUpload(_state, value);
		_state = value;
	}
	
	/**
	 * There is no setter; the customer id is written only by the Customer constructor,
	 * updateFromJson or updateProperties.
	 */
	@JSON (include = false)
	public UUID getCustomerId()
	{
		return _customerId;
	}
	
	@JSON (include = false)
	public Customer getCustomer()
	{
		// Loads the owning Customer from its DAO on each call.
		return getDao(Customer.class).load(_customerId);
	}
	
	@JSON (include = true)
	public UUID getCustomerUid()
	{
		// Returns null when no Customer loads for _customerId, otherwise that customer's id.
		if (getCustomer() == null) return null;
		
		return getCustomer().getId();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// ... entity specific code ...
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public CustomerContactBase()
	{
		// ORMLite needs a no-argument constructor to build the objects it reads; every field stays
		// unset here.
		super();		
	}
	
	public CustomerContactBase(Customer customer)
	{
		super();

		// customer must not be null. Only the owner and an Active state are set; the other columns
		// stay null until set.
		_customerId = customer.getId();
		_state = EntityState.Active;
		
		// Marks the new contact for upload, since the direct field writes above bypass the
		// setters.
		requestUpload();
	}
	
	@JSON (include = true)
	public SfaDate getBirthDate ()
	{
		return _birthDate;
	}
	
	public void setBirthDate (SfaDate value)
	{
		requestUpload(_birthDate, value);
		_birthDate = value;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Entity persistence implementation
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	@JSON (include = true)
	public String getExternalCode()
	{
		return externalCode;
	}

	public void setExternalCode(String externalCode)
	{
		// Captures the old value, assigns, then reports; unlike the setters above, the field
		// already holds the new value when requestUpload runs.
		String oldExternalCode = this.externalCode;
		this.externalCode = externalCode;
		requestUpload(oldExternalCode, externalCode);
	}

	@JSON (include = true)
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		String oldTitle = this.title;
		this.title = title;
		requestUpload(oldTitle, title);
	}

	@JSON (include = true)
	public String getJobFunction()
	{
		return jobFunction;
	}

	public void setJobFunction(String jobFunction)
	{
		String oldJobFunction = this.jobFunction;
		this.jobFunction = jobFunction;
		requestUpload(oldJobFunction, jobFunction);
	}

	@JSON (include = true)
	public boolean getIsImported()
	{
		return isImported;
	}

	public void setIsImported(boolean isImported)
	{
		// The old primitive is boxed to Boolean so both arguments passed to requestUpload are
		// objects.
		Boolean oldIsImported = this.isImported;
		this.isImported = isImported;
		requestUpload(oldIsImported, Boolean.valueOf(isImported));
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		// Id is required: getString throws JSONException when a key is missing, and
		// UUID.fromString throws IllegalArgumentException for a malformed id.
		setId(UUID.fromString(object.getString("Id")));
		// The seven text fields are read with getString, so each key must exist in the object.
		String firstName = object.getString("FirstName");
		String lastName = object.getString("LastName");
		String phone = object.getString("Phone");
		String fax = object.getString("Fax");
		String cellular = object.getString("Cellular");
		String email = object.getString("Email");
		String comment = object.getString("Comment");
		// Passed as the nullable flag to the JsonUtility readers below wherever a value is
		// required.
		Boolean nullable = false;
		// Goes through updateProperties rather than the setters, so no upload request is raised.
		// TypeId, State and CustomerId must be present; the birth date may be null.
		updateProperties(firstName, lastName, phone, fax, cellular, email, comment,
			JsonUtility.GetUUID(object, "TypeId", nullable),
			JsonUtility.GetEnum(object, "State", nullable, EntityState.class),
			JsonUtility.GetUUID(object, "CustomerId", nullable),
			JsonUtility.GetSfaDate(object, "BirthDate", true));

		// These four are written to the fields directly, bypassing the setters and so raising no
		// upload request.
		externalCode = JsonUtility.GetString(object, "ExternalCode");
		title = JsonUtility.GetString(object, "Title");
		jobFunction = JsonUtility.GetString(object, "JobFunction");
		isImported = JsonUtility.GetBoolean(object, "IsImported", nullable);
		// Runs last, after all fields are assigned, so the object loaded from the server reads as
		// unchanged.
		setNotChanged();

	}

	/**
	 * Assigns all eleven values straight to the fields with no requestUpload and no null check;
	 * the caller decides whether the result should later count as changed.
	 */
	public void updateProperties(String firstName, String lastName, String phone, String fax, String cellular, String email, String comment, UUID typeId, EntityState state, UUID customerId, SfaDate birthDate) {
		_firstName = firstName;
		_lastName = lastName;
		_phone = phone;
		_fax = fax;
		_cellular = cellular;
		_email = email;
		_comment = comment;
		_typeId = typeId;
		_state = state;
		_customerId = customerId;
		_birthDate = birthDate;

	}
	
	@Override
	public void finishUpload()
	{
		// Clears the change state through setNotChanged once an upload is finished, the same call
		// updateFromJson makes after loading.
		setNotChanged();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Properties definition
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class Properties
	{
        /**
         * Display descriptors keyed by string resources; CODE, FULL_NAME and ADDRESS have no
         * matching column in this class.
         */
        public static final StringProperty CODE = new StringProperty(R.string.code, 100);
        public static final StringProperty FIRST_NAME = new StringProperty(R.string.first_name, 50, 8192);
		public static final StringProperty LAST_NAME = new StringProperty(R.string.last_name, 50, 8192);
		/**
		 * Takes the whole CustomerContact instead of one column, formatting its name with
		 * PersonNameFormatter.
		 */
		public static final EntityObjectProperty<CustomerContact> FULL_NAME = new EntityObjectProperty<CustomerContact>(R.string.name_person, new PersonNameFormatter<CustomerContact>());
		/**
		 * The validator is given 9, the same value passed as the first numeric argument.
		 */
		public static final StringProperty PHONE = new StringProperty(R.string.phone, 9, 3, new HasExactlyXCharactersValidator(9));
		public static final StringProperty FAX = new StringProperty(R.string.fax, 20);
		public static final StringProperty CELLULAR = new StringProperty(R.string.cellular_phone, 20);
		/**
		 * Email input is checked with EmailAddressValidator.
		 */
		public static final StringProperty EMAIL = new StringProperty(R.string.email, 50, 32, new EmailAddressValidator());
		public static final StringProperty COMMENT = new StringProperty(R.string.note, 1000);
        /**
         * State uses a context-aware formatter, while TYPE and CUSTOMER below use
         * DefaultNameFormatter.
         */
        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter<EntityState>());
		public static final EntityObjectProperty<ContactType> TYPE = new EntityObjectProperty<cz.solmetro.sfa.entities.ContactType>(R.string.type, new DefaultNameFormatter<ContactType>());
		public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<cz.solmetro.sfa.entities.Customer>(R.string.customer, new DefaultNameFormatter<Customer>());
		
		public static final StringProperty ADDRESS = new StringProperty(R.string.address);
        public static final SfaDateProperty BIRTH_DAY = new SfaDateProperty( R.string.date_of_birth);
		
		public static final StringProperty TITLE = new StringProperty(R.string.person_title);
		public static final StringProperty JOB_FUNCTION = new StringProperty(R.string.function);
		public static final StringProperty EXTERNAL_CODE = new StringProperty(R.string.external_code);
		public static final BooleanProperty IS_IMPORTED = new BooleanProperty(R.string.is_imported);
	}
}
