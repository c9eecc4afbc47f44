/*
 * Loads the customer named in the arguments and shows each of its e-mail contacts as a checkable
 * item; Send collects the checked addresses and passes them to send(). Addresses and labels are
 * built in the same loop as parallel lists, so a checked item's index is also its address's index.
 * An SQLException during loading is logged and leaves both lists empty, so the dialog still opens
 * with no items.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks the e-mail addresses of the customer's contacts to send to. The chosen addresses go to the
 * callback given, else to the target fragment, else to the activity, as a Listener.
 */
public class CustomerContactSelectDialog extends DialogFragment {
    private static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.dialogs.CustomerContactSelectDialog.CustomerId";

    public interface Listener {
        void onSendEmailRequested(CustomerContactSelectDialog sender, List<String> emails);
    }

    /**
     * The callback is not kept in the arguments. It survives only while the same fragment instance
     * does, which the callback factory asks for through setRetainInstance.
     */
    private Procedure<List<String>> onSend;

    public static CustomerContactSelectDialog newInstance(Fragment target, UUID customerId) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CUSTOMER_ID, customerId);
        CustomerContactSelectDialog dialog = new CustomerContactSelectDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, 0);
        return dialog;
    }

    /**
     * Passes a null target, so the callback is the one that receives the answer.
     */
    public static CustomerContactSelectDialog newInstance(UUID customerId, Procedure<List<String>> onSend) {
        CustomerContactSelectDialog dialog = newInstance(null, customerId);
        dialog.onSend = onSend;
        dialog.setRetainInstance(true);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> emails = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        try {
            Customer customer = SfaApp.getInstance().getDao(Customer.class).load((UUID) requireArguments().getSerializable(EXTRA_CUSTOMER_ID));
            for (CustomerContact contact : customer.getEmailContacts()) {
                // Stores the trimmed address. The label below uses the trimmed address for a named
                // contact and the raw address for an unnamed one.
                emails.add(contact.getEmail().trim());
                // Null name parts become empty strings, and trim removes the joining space.
                // Example: first name "A" with no last name gives "A", so the label is "A
                // <address>"; with both parts null the name is empty and the label is just the
                // address.
                String name = ((contact.getFirstName() == null ? "" : contact.getFirstName()) + " "
                        + (contact.getLastName() == null ? "" : contact.getLastName())).trim();
                labels.add(name.isEmpty() ? contact.getEmail() : name + " <" + contact.getEmail().trim() + ">");
            }
        } catch (java.sql.SQLException e) {
            LogMessage.logException(e);
        }
        // Every item starts unchecked. The listener updates this array, and the Send handler reads
        // it, so both see the same choices.
        boolean[] checked = new boolean[emails.size()];
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.send_email_to)
                .setMultiChoiceItems(labels.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    List<String> selected = new ArrayList<>();
                    // Keeps the list order. With nothing checked, an empty list is still passed to
                    // send().
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selected.add(emails.get(i));
                        }
                    }
                    send(selected);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * A callback, when present, takes precedence, and any exception it throws is logged rather
     * than rethrown. Otherwise the target, or the activity when there is no target, is cast to
     * Listener.
     */
    private void send(List<String> emails) {
        if (onSend != null) {
            try {
                onSend.execute(emails);
            } catch (Exception e) {
                LogMessage.logException(e);
            }
        } else {
            ((Listener) (getTargetFragment() != null ? getTargetFragment() : getActivity())).onSendEmailRequested(this, emails);
        }
    }
}
