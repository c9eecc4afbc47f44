/*
 * Robolectric tests drive the customer contacts fragment inside MainActivity's master container.
 * openTab must run first: it seeds one contact type, the customer Alfa with three contacts, and a
 * contact of a second customer, then attaches the fragment for Alfa and stores main, alfa and
 * owner for the assertions. The tests read the list through names and press the fab or a row to
 * open the edit dialog, which editDialog locates. contactsOf then checks what the DAO persisted.
 * settle is called after each UI action so pending loads and dialog commits finish before anything
 * is read.
 */
package cz.solmetro.sfa.ui.customer;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.ui.contacts.ContactSectionTest.contact;
import static cz.solmetro.sfa.ui.contacts.ContactSectionTest.settle;
import static cz.solmetro.sfa.ui.contacts.ContactSectionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.sync.items.steps.UploadDataStep;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.filters.CustomerContactFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.contacts.ContactDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A customer's contacts tab (hosted in the launcher until the customer detail is in the
 * build): list, add, edit, detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactsTest {

    private MainActivity main;
    private Customer alfa;
    private ContactType owner;

    /**
     * customerState goes straight to the customer helper; 'A' gives an editable tab with a visible
     * fab, and 'I' hides the fab and turns row clicks into a read-only detail. The Beta Oil
     * contact never belongs to Alfa, so its absence from the list shows that the tab filters by
     * customer id.
     */
    private CustomerContactFragment openTab(char customerState) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        owner = type("Owner");
        alfa = customer("Alfa Motors", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, customerState, null, "12345678");
        contact(alfa, owner, "Jan", "Novak", 'A', false);
        contact(alfa, owner, "Eva", "Mala", 'A', true);
        contact(alfa, owner, "Petr", "Stary", 'I', false);
        contact(customer("Beta Oil", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "87654321"), owner, "Ota", "Cizi", 'A', false);
        CustomerContactFragment tab = new CustomerContactFragment();
        Bundle args = new Bundle();
        // The fragment reads the customer id under this exact key, so the string must match
        // character for character or the tab loads no customer.
        args.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", alfa.getId());
        tab.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is non-null once settle
        // returns.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.master_container, tab).commitNow();
        settle();
        return tab;
    }

    /**
     * Each adapter item's toString gives "First Last", so the result can be compared directly with
     * lists such as ["Eva Mala", "Jan Novak"].
     */
    private static List<String> names(CustomerContactFragment tab) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tab.getListAdapter().getCount(); i++) {
            names.add(tab.getListAdapter().getItem(i).toString());
        }
        return names;
    }

    /**
     * settle runs first so the dialog fragment's commit is applied. The tag is searched in the
     * host's fragment manager and then in its child manager, because the dialog may be added to
     * either one; if neither holds it, the cast result is null and getDialog throws.
     */
    private static AlertDialog editDialog(Fragment host) throws Exception {
        settle();
        DialogFragment edit = (DialogFragment) host.getFragmentManager().findFragmentByTag("CustomerContactEditFragment");
        if (edit == null) {
            edit = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("CustomerContactEditFragment");
        }
        return (AlertDialog) edit.getDialog();
    }

    /**
     * A null lastName leaves the name criterion unset, so the query returns every contact of the
     * customer regardless of state; Alfa then yields 3 (Jan, Eva, Petr).
     */
    private static List<CustomerContact> contactsOf(Customer customer, String lastName) {
        CustomerContactFilter filter = new CustomerContactFilter();
        filter.CustomerId = customer.getId();
        filter.Name = lastName;
        return SfaApp.getInstance().getDao(CustomerContact.class).getByFilter(filter);
    }

    @Test
    public void listsAddsEditsAndShowsTheCustomersContacts() throws Exception {
        CustomerContactFragment tab = openTab('A');
        // Petr is inactive and left out. The remaining rows come out ordered by last name: Mala
        // before Novak.
        assertEquals("the customer's active contacts", List.of("Eva Mala", "Jan Novak"), names(tab));
        assertEquals("Alfa Motors", ((TextView) tab.getView().findViewById(R.id.txtTitle)).getText().toString());
        View fab = tab.getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        AlertDialog dialog = editDialog(tab);
        ((EditText) dialog.findViewById(R.id.txtFirstName)).setText("Karel");
        ((EditText) dialog.findViewById(R.id.txtLastName)).setText("Dvorak");
        ((EditText) dialog.findViewById(R.id.txtPhone)).setText("601234567");
        ((EditText) dialog.findViewById(R.id.txtEmail)).setText("karel@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        CustomerContact added = contactsOf(alfa, "Dvorak").get(0);
        assertEquals("Karel", added.getFirstName());
        assertEquals("601234567", added.getPhone());
        // The dialog never touched a type field, yet the saved contact has owner's id, the only
        // contact type seeded.
        assertEquals(owner.getId(), added.getTypeId());
        assertEquals(EntityState.Active, added.getState());
        assertTrue("the save requests the upload", added.isChanged());
        // Serialising the saved row the way the upload step does shows that the customer and type
        // links reach the payload array "SFA;CustomerContact" as customerUid and typeUid.
        JSONObject upload = new JSONObject(UploadDataStep.createData(CustomerContact.class, List.of(added))).getJSONArray("SFA;CustomerContact").getJSONObject(0);
        assertEquals("Dvorak", upload.getString("lastName"));
        assertEquals(alfa.getId().toString(), upload.getString("customerUid"));
        assertEquals(owner.getId().toString(), upload.getString("typeUid"));
        // The new contact sorts first, since Dvorak comes before Mala and Novak.
        assertEquals(List.of("Karel Dvorak", "Eva Mala", "Jan Novak"), names(tab));

        ListView list = tab.getListView();
        // Position 1 is now Eva Mala, the contact seeded with the true flag. It opens
        // ContactDetailActivity instead of the edit dialog.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("an imported contact shows its detail", ContactDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Position 2 is Jan Novak, which opens the edit dialog prefilled. Its external code is
        // shown in a label, not an editable field.
        shadowOf(list).performItemClick(2);
        dialog = editDialog(tab);
        assertEquals("Novak", ((EditText) dialog.findViewById(R.id.txtLastName)).getText().toString());
        assertEquals("X-Novak", ((TextView) dialog.findViewById(R.id.lblExternalCode)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.cmbState)).setSelection(EntityState.getAllowed().indexOf(EntityState.Inactive));
        // Choosing Inactive in the state spinner and confirming saves the state while keeping the
        // external code, as the next assertions check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        CustomerContact novak = contactsOf(alfa, "Novak").get(0);
        assertEquals(EntityState.Inactive, novak.getState());
        assertEquals("X-Novak", novak.getExternalCode());
        // Only active contacts are listed, so the deactivated Novak drops out and two rows remain.
        assertEquals("an inactive contact leaves the tab", List.of("Karel Dvorak", "Eva Mala"), names(tab));
    }

    @Test
    public void aSaveWithoutTheLastNameIsRefused() throws Exception {
        CustomerContactFragment tab = openTab('A');
        tab.getView().findViewById(R.id.fab).performClick();
        AlertDialog dialog = editDialog(tab);
        ((EditText) dialog.findViewById(R.id.txtFirstName)).setText("Karel");
        // Only the first name is filled, so the positive button must refuse to save.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // The dialog stays open and an error is set on the last-name field instead of dismissing.
        assertTrue("the dialog stays open", dialog.isShowing());
        assertEquals("Last name is required", ((EditText) dialog.findViewById(R.id.txtLastName)).getError().toString());
        assertEquals(0, contactsOf(alfa, "Karel").size());
        // Alfa still has exactly its 3 seeded contacts, which proves nothing was inserted.
        assertEquals(3, contactsOf(alfa, null).size());
    }

    /**
     * The qualifiers select a wide tablet configuration. For the inactive customer 'I', a row
     * click adds a CustomerContactDetailDialog tagged "detail" to the tab's child manager, and no
     * edit fragment is created.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void anInactiveCustomersContactsOnlyShowTheirDetailInADialog() throws Exception {
        CustomerContactFragment tab = openTab('I');
        assertEquals(View.GONE, tab.getView().findViewById(R.id.fab).getVisibility());

        // Position 1 of the list [Eva Mala, Jan Novak] is Novak, whose name the detail dialog
        // shows as its title.
        shadowOf(tab.getListView()).performItemClick(1);
        settle();
        CustomerContactDetailDialog detail = (CustomerContactDetailDialog) tab.getChildFragmentManager().findFragmentByTag("detail");
        assertNotNull(detail);
        assertEquals("Novak", ((TextView) detail.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(null, tab.getChildFragmentManager().findFragmentByTag("CustomerContactEditFragment"));
    }
}
