package cz.solmetro.sfa.ui.contacts;

import java.util.UUID;

/**
 * Told when the user picks a contact in the list.
 */
public interface IContactListListener {
    void onContactSelected(UUID contactId);
}
