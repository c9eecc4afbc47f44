/*
 * Wraps a Bundle holding a customer id, for use as a dialog's arguments. One constructor writes
 * the id into a new bundle, and the other reads an existing one.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;

import java.util.Objects;
import java.util.UUID;

/**
 * The arguments of a customer's edit dialog: the customer id.
 */
public final class CustomerArgs implements BundleEx {
    private static final String CUSTOMER_ID = CustomerArgs.class.getName() + ".CustomerId";

    private final Bundle args;

    public CustomerArgs(UUID customerId) {
        this(new Bundle());
        args.putSerializable(CUSTOMER_ID, customerId);
    }

    public CustomerArgs(Bundle args) {
        this.args = args;
    }

    public UUID customerId() {
        // Throws NullPointerException when the bundle holds no id.
        return (UUID) Objects.requireNonNull(args.getSerializable(CUSTOMER_ID));
    }

    @Override
    public Bundle asBundle() {
        return args;
    }
}
