/*
 * Tests the launcher's contacts section on phone and large-screen layouts. openSection seeds two
 * customers and three contacts, one of them inactive and one imported, and then opens the section
 * from the menu. names reads the list, child finds a fragment inside the section's panes, and
 * value reads a detail panel. The first test steps through filtering, the overview, clearing the
 * filter and the detail activity; the second checks that on a wide screen the filter and the
 * detail fill the pane beside the list.
 */
package cz.solmetro.sfa.ui.contacts;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The contacts section the launcher opens: list, filter, overview and detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSectionTest {

    /** A contact as synchronization stores it. */
    public static CustomerContact contact(Customer customer, ContactType type, String first, String last, char state, boolean imported) throws Exception {
        // Builds the JSON as synchronization sends it and stores it with row. The e-mail and the
        // external code derive from the last name (the code is X- followed by it). State is stored
        // as a one-letter string and BirthDate as JSON null.
        return row(CustomerContact.class, new JSONObject().put("Id", UUID.randomUUID()).put("FirstName", first).put("LastName", last)
                .put("Phone", "777123456").put("Fax", "").put("Cellular", "").put("Email", last.toLowerCase() + "@example.com")
                .put("Comment", "").put("TypeId", type.getId()).put("State", String.valueOf(state)).put("CustomerId", customer.getId())
                .put("BirthDate", JSONObject.NULL).put("ExternalCode", "X-" + last).put("Title", "").put("JobFunction", "Buyer")
                .put("IsImported", imported).toString());
    }

    public static ContactType type(String name) throws Exception {
        // The code and the name are both the given name.
        return row(ContactType.class, "{Id:'" + UUID.randomUUID() + "',Code:'" + name + "',Name:'" + name + "',State:'A'}");
    }

    public static void settle() throws InterruptedException {
        // loaders run on a background thread and post their end to the main thread
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MainActivity openSection() throws Exception {
        // The activity is set up before the rows are seeded, so only the section opened by the
        // later menu click can show them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactType owner = type("Owner");
        Customer alfa = customer("Alfa Motors", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "12345678");
        Customer beta = customer("Beta Oil", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, "87654321");
        // The first customer gets one active and one inactive contact of the same type, and the
        // second gets one active, imported contact of another type. This lets the state filter and
        // the per-type counts be told apart.
        contact(alfa, owner, "Jan", "Novak", 'A', false);
        contact(alfa, owner, "Petr", "Stary", 'I', false);
        contact(beta, type("Buyer"), "Eva", "Mala", 'A', true);
        shadowOf(main).clickMenuItem(R.id.menu_contacts);
        settle();
        return main;
    }

    private static List<String> names(MainActivity main) {
        ListView list = main.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each entry is the adapter item's toString, which the assertions expect to be first
            // name then last name.
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /**
     * Panels live in the child fragment manager of the section fragment held in the master
     * container.
     */
    private static Fragment child(MainActivity main, int panel) {
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.master_container);
        return section.getChildFragmentManager().findFragmentById(panel);
    }

    @Test
    public void listsFiltersOverviewsAndShowsTheDetail() throws Exception {
        MainActivity main = openSection();
        // The inactive contact is left out under the default filter.
        assertEquals("the default filter shows active contacts", List.of("Eva Mala", "Jan Novak"), names(main));
        ListView list = main.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        // The second line of row 1 joins the customer name and the contact type with a middle dot.
        assertEquals("Alfa Motors · Owner", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.menu_item_filter);
        settle();
        // On a phone the filter takes the list pane, and its state spinner starts on Active.
        ContactFilterFragment filter = (ContactFilterFragment) child(main, R.id.pnlList);
        assertEquals("Active", ((TextView) ((Spinner) filter.getView().findViewById(R.id.cmbState)).getSelectedView()).getText().toString());
        ((EditText) filter.getView().findViewById(R.id.txtCustomerName)).setText("alfa");
        ((Spinner) filter.getView().findViewById(R.id.cmbState)).setSelection(0);
        // Lower-case alfa still matches the first customer's name, and state position 0 lets the
        // inactive contact through. After apply and back, both of that customer's contacts are
        // listed.
        filter.getView().findViewById(R.id.btnApply).performClick();
        main.onBackPressed();
        settle();
        assertFalse("back from the filter returns to the list", main.isFinishing());
        assertEquals(List.of("Jan Novak", "Petr Stary"), names(main));
        // While a filter is applied, the toolbar offers to clear it.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_clear_filter).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_item_overview);
        settle();
        // The overview counts the filtered list: two contacts, both of the Owner type.
        assertEquals("Contacts: 2", ((TextView) main.findViewById(R.id.txtTotal)).getText().toString());
        assertEquals("Owner: 2", ((TextView) main.findViewById(R.id.txtByType)).getText().toString());
        main.onBackPressed();
        settle();

        shadowOf(main).clickMenuItem(R.id.menu_item_clear_filter);
        settle();
        // Clearing drops the state condition as well, so all three contacts show, unlike under the
        // default filter.
        assertEquals(List.of("Eva Mala", "Jan Novak", "Petr Stary"), names(main));

        list = main.findViewById(android.R.id.list);
        // On a phone, a click starts the detail activity rather than filling a pane; the test
        // builds that activity from the intent.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        settle();
        assertEquals("Novak", value(detail.findViewById(R.id.pnlLastName)));
        assertEquals("Alfa Motors", value(detail.findViewById(R.id.pnlCustomerName)));
        assertEquals("X-Novak", value(detail.findViewById(R.id.pnlExternalCode)));
        // The contact that is not imported shows No.
        assertEquals("No", value(detail.findViewById(R.id.pnlIsImported)));
    }

    /**
     * These qualifiers give a wide, large screen, where the list and a workspace pane sit side by
     * side and the filter shows in the workspace from the start.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onALargeScreenTheFilterAndTheDetailShowBesideTheList() throws Exception {
        MainActivity main = openSection();
        assertTrue(child(main, R.id.pnlWorkspace) instanceof ContactFilterFragment);

        // Position 0 is the imported contact. Its detail replaces the filter in the workspace
        // without starting an activity, and it shows Yes for imported.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0);
        settle();
        assertNull("no activity on a large screen", shadowOf(main).getNextStartedActivity());
        assertTrue(child(main, R.id.pnlWorkspace) instanceof ContactDetailFragment);
        assertEquals("Mala", value(main.findViewById(R.id.pnlLastName)));
        assertEquals("Yes", value(main.findViewById(R.id.pnlIsImported)));
        // Back here finishes the launcher instead of stepping back inside the section.
        main.onBackPressed();
        assertTrue("back leaves the section's screen", main.isFinishing());
    }

    /**
     * The value is the text of the panel's second child.
     */
    static String value(ViewGroup panel) {
        return ((TextView) panel.getChildAt(1)).getText().toString();
    }
}
