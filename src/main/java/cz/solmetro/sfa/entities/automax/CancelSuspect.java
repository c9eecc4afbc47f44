/*
 * Asks the user to confirm discarding a customer and, on yes, marks it DISCARDED and saves it;
 * answering no leaves it unchanged. The customer is loaded once when execute runs and is captured
 * by the yes callback.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;

import java.util.UUID;

public final class CancelSuspect implements Procedure<Void> {
    private final UUID customerId;

    private final FragmentOrActivity parent;

    public CancelSuspect(FragmentOrActivity parent, UUID customerId) {
        this.customerId = customerId;
        this.parent = parent;
    }

    @Override
    public void execute(Void arg) throws Exception {

        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);

        Confirmation.Args args = new Confirmation.Args(parent.getString(R.string.cancel_suspect_title), parent.getString(R.string.cancel_suspect_confirmation), parent.getString(R.string.yes), parent.getString(R.string.no), yes -> {
            // The yes callback saves the instance captured at execute time; it is not reloaded
            // when the user answers.
            customer.setState(CustomerState.DISCARDED);
            customer.save();
        }, no -> {
        });
        Confirmation dialog = new Confirmation();
        dialog.setArguments(args.asBundle());
        dialog.show(parent.getFragmentManager(), "ConfirmationDialog");
    }
}
