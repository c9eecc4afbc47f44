/*
 * Stores the assignment of a distributor to a customer, with an ordering position and a state, as
 * an ORMLite table row. Its setters pass a descriptor from the nested Properties class to
 * requestUpload, together with the old and new values. Each descriptor pairs a string resource for
 * its label with a name formatter. updateFromJson and the public updateProperties write all four
 * fields directly and never call requestUpload. finishUpload calls setNotChanged, and getJsonData
 * returns an immutable Json snapshot.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = CustomerAssignedDistributor.Fields.TABLE_NAME)
public class CustomerAssignedDistributor extends UploadableEntity implements Serializable, IJsonProvider {

    private static final long serialVersionUID = 1L;

    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblCustomerAssignedDistributor";

        public static final String CUSTOMER_ID = "customer_id";

        public static final String CUSTOMER_DISTRIBUTOR_ID = "customer_distributor_id";

        public static final String POSITION = "position";

        public static final String STATE = "state";
    }

    /**
     * One descriptor per column, each built from a string resource id for its label and a
     * formatter. The setters pass the matching descriptor so that requestUpload receives which
     * property changed.
     */
    public static class Properties {
        public static final EntityObjectProperty<Customer> CUSTOMER = new EntityObjectProperty<>(R.string.customer,
                new DefaultNameFormatter());

        public static final EntityObjectProperty<CustomerDistributor> CUSTOMER_DISTRIBUTOR = new EntityObjectProperty<>(
                R.string.distributor, new DefaultNameFormatter());

        public static final IntegerProperty POSITION = new IntegerProperty(R.string.position);

        public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(
                R.string.state, new DefaultContextNameFormatter());

    }

    /**
     * Both related rows are stored as raw UUIDs. getCustomer and getCustomerDistributor resolve
     * them through a DAO on each call.
     */
    @DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = false)
    private UUID _customerId;

    @DatabaseField(columnName = Fields.CUSTOMER_DISTRIBUTOR_ID, canBeNull = false)
    private UUID _customerDistributorId;

    @DatabaseField(columnName = Fields.POSITION, canBeNull = false)
    private int _position;

    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    public UUID getCustomerId() {
        return _customerId;
    }

    public Customer getCustomer() {
        return this.getDao(Customer.class).load(this._customerId);
    }

    /**
     * Keeps only the id obtained from getNullableId for the given customer. The change is reported
     * under the CUSTOMER property using the old and new ids rather than the objects. There is no
     * id-based setter for the customer.
     */
    public void setCustomer(Customer customer) {
        UUID oldValue = this._customerId;
        this._customerId = getNullableId(customer);
        requestUpload(Properties.CUSTOMER, oldValue, this._customerId);
    }

    public UUID getCustomerDistributorId() {
        return _customerDistributorId;
    }

    public CustomerDistributor getCustomerDistributor() {
        return this.getDao(CustomerDistributor.class).load(this._customerDistributorId);
    }

    /**
     * Same pattern as setCustomer, but reported under CUSTOMER_DISTRIBUTOR.
     */
    public void setCustomerDistributor(CustomerDistributor customerDistributor) {
        UUID oldValue = this._customerDistributorId;
        this._customerDistributorId = getNullableId(customerDistributor);
        requestUpload(Properties.CUSTOMER_DISTRIBUTOR, oldValue, this._customerDistributorId);
    }

    /**
     * An id-based alternative to setCustomerDistributor for callers that hold only the UUID. Both
     * setters report under the same CUSTOMER_DISTRIBUTOR property.
     */
    public void setCustomerDistributorId(UUID customerDistributorId) {
        UUID oldValue = this._customerDistributorId;
        this._customerDistributorId = customerDistributorId;
        requestUpload(Properties.CUSTOMER_DISTRIBUTOR, oldValue, this._customerDistributorId);
    }

    public int getPosition() {
        return _position;
    }

    public void setPosition(int position) {
        // Boxed to Integer so the primitive can be passed to requestUpload like the other values.
        Integer oldValue = this._position;
        this._position = position;
        requestUpload(Properties.POSITION, oldValue, this._position);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        EntityState oldValue = this._state;
        this._state = state;
        requestUpload(Properties.STATE, oldValue, this._state);
    }

    /**
     * Reads the id and all four columns, each with the third argument false, then hands the values
     * to updateProperties. As a result, loading from JSON never calls requestUpload.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        this.setId(JsonUtility.GetUUID(json, "Id", false));
        this.updateProperties(
                JsonUtility.GetUUID(json, "CustomerId", false),
                JsonUtility.GetUUID(json, "CustomerDistributorId", false),
                JsonUtility.GetInteger(json, "Position", false),
                JsonUtility.GetEnum(json, "State", false, EntityState.class));
    }

    /**
     * Assigns all four fields at once without the requestUpload calls the setters make. Because
     * the method is public, any caller can overwrite the row's values this way.
     */
    public void updateProperties(UUID customerId, UUID customerDistributorId, int position, EntityState state) {
        this._customerId = customerId;
        this._customerDistributorId = customerDistributorId;
        this._position = position;
        this._state = state;
    }

    @Override
    public void finishUpload() {
        this.setNotChanged();
    }

    /**
     * A snapshot of the four columns plus whatever SfaEntity.Json takes from the entity, read
     * through the getters when constructed. Later setter calls do not change it.
     */
    public static class Json extends SfaEntity.Json {
        public final UUID customerId;

        public final UUID customerDistributorId;

        public final int position;

        public final EntityState state;

        public Json(CustomerAssignedDistributor customerAssignedDistributor) {
            super(customerAssignedDistributor);
            this.customerId = customerAssignedDistributor.getCustomerId();
            this.customerDistributorId = customerAssignedDistributor.getCustomerDistributorId();
            this.position = customerAssignedDistributor.getPosition();
            this.state = customerAssignedDistributor.getState();
        }
    }

    /**
     * Creates a fresh snapshot each time it is called.
     */
    @Override
    public Object getJsonData() {
        return new Json(this);
    }

}
