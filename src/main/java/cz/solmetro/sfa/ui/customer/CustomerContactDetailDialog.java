/*
 * Shows one customer contact in a dialog. The contact id travels in the fragment arguments through
 * the Args wrapper. onCreateView loads the contact, puts its last name in the title and embeds a
 * ContactDetailFragment for the same id into the container view, and onCreateDialog lets a touch
 * outside close the dialog.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.ui.contacts.ContactDetailFragment;

import java.util.UUID;

public class CustomerContactDetailDialog extends DialogFragmentBase {
    /**
     * Typed wrapper around the arguments Bundle. The public constructor writes the contact id into
     * a new bundle, the package-private one wraps an existing bundle for reading, and asBundle
     * returns that same bundle instance.
     */
    public final static class Args implements BundleEx {
        /**
         * The key is prefixed with the Args class name so it cannot clash with other entries in
         * the same bundle.
         */
        private final static String CONTACT_ID = Args.class.getName() + ".ContactId";

        private final Bundle args;

        public Args(UUID contactId) {
            this(new Bundle());
            args.putSerializable(Args.CONTACT_ID, contactId);
        }

        Args(Bundle args) {
            this.args = args;
        }

        public UUID contactId() {
            return (UUID) args.getSerializable(CONTACT_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_contact_detail_dialog, null);

        CustomerContact contact = getDao(CustomerContact.class)
                .load(new Args(getArguments()).contactId());
        ((TextView) view.findViewById(R.id.title)).setText(contact.getLastName());

        ContactDetailFragment detailFragment = ContactDetailFragment.newInstance(new Args(getArguments()).contactId());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, detailFragment);
        // commit is not run immediately but scheduled, so the detail fragment is attached after
        // onCreateView has returned the view that holds the container.
        transaction.commit();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Lets a touch outside the dialog close it, which is set on the dialog the base class
        // creates.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
