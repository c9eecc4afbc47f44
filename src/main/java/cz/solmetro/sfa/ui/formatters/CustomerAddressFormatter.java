package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.sfa.entities.Customer;

/**
 * The customer's address: street with its numbers, zip and city.
 */
public class CustomerAddressFormatter extends NullableStringFormatterBase<Customer> {
    @Override
    public String getString(Context context, Customer value) {
        return value.getAddress();
    }
}
