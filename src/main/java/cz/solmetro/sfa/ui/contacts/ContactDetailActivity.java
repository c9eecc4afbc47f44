/*
 * Shows one contact's detail in its own activity. The caller builds the intent with IntentBuilder,
 * and onCreate reads the contact id from it. onCreate titles the screen with the loaded contact
 * and puts ContactDetailFragment for that id into the container.
 */
package cz.solmetro.sfa.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;

import java.util.UUID;

/**
 * A contact's detail on a phone.
 */
public class ContactDetailActivity extends FragmentActivityBase {

    /**
     * The only extra, shared by IntentBuilder.build and onCreate.
     */
    private static final String EXTRA_CONTACT_ID = "cz.solmetro.sfa.ui.contacts.ContactDetailActivity.ContactId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UUID contactId = (UUID) getIntent().getSerializableExtra(EXTRA_CONTACT_ID);
        CustomerContact contact = getDao(CustomerContact.class).load(contactId);
        // An id with no stored contact leaves the default title, and the fragment is still added.
        if (contact != null) {
            setTitle(contact.toString());
        }

        // after a recreation the fragment manager brings the detail back itself
        if (savedInstanceState == null) {
            // replace rather than add, so the container holds only this detail fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, ContactDetailFragment.newInstance(contactId))
                    .commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_detail_activity;
    }

    /**
     * Set both values before build. Each setter returns the builder for chaining.
     */
    public static class IntentBuilder {
        private Context context;
        private UUID contactId;

        public IntentBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public IntentBuilder setContactId(UUID contactId) {
            this.contactId = contactId;
            return this;
        }

        public Intent build() {
            return new Intent(context, ContactDetailActivity.class).putExtra(EXTRA_CONTACT_ID, contactId);
        }
    }
}
