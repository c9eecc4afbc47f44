/*
 * Wraps five string values and turns them into one line of customer description text: asString
 * reads each value and passes the current results to CustomerDescriptionInfo.describe.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * A customer's name and address as one line, as CustomerDescriptionInfo writes it.
 */
public final class CustomerDescriptionText implements Text {
    private final Value<String> name;
    private final Value<String> street;
    private final Value<String> landRegistryNumber;
    private final Value<String> houseNumber;
    private final Value<String> city;

    public CustomerDescriptionText(Value<String> name, Value<String> street, Value<String> landRegistryNumber, Value<String> houseNumber, Value<String> city) {
        this.name = name;
        this.street = street;
        this.landRegistryNumber = landRegistryNumber;
        this.houseNumber = houseNumber;
        this.city = city;
    }

    @Override
    public String asString() throws Exception {
        // The values are read anew on every call, so the text follows later changes of the wrapped
        // values, and an exception from any value() passes straight out of asString.
        return CustomerDescriptionInfo.describe(name.value(), street.value(), landRegistryNumber.value(), houseNumber.value(), city.value());
    }
}
