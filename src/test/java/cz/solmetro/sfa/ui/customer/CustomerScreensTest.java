/*
 * Robolectric tests that drive the customer list, detail, edit and conversion screens through
 * their menus, dialogs and tabs, then read the results back from the DAOs. Before each test,
 * start() builds a SyncServer on port 0, points the custom server instance at the port it reports
 * and seeds catalogue tables from the JSON files on disk. Each test then adds its own rows through
 * row(), customer() and headquarters(). Screens load and save off the main thread, so tests wait
 * with await(), which idles the main looper in a polling loop; fragment(), click(), text() and
 * names() find and operate the widgets. stop() shuts the server after every test.
 */
package cz.solmetro.sfa.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.ui.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import syncserver.SyncServer;

/**
 * The customer screens from the app's start on customers put in the DB beside the
 * catalogues of the sync server stand-in, which also answers the ICO check and the branch search.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {
    /**
     * Relation ids from the catalogue; a customer's relation decides which list, menu items and
     * conversions the screens offer.
     */
    private static final UUID SUSPECT = CatalogContainer.AutomaxCustomerRelation.SUSPECT;
    private static final UUID PROSPECT = CatalogContainer.AutomaxCustomerRelation.PROSPECT;
    private static final UUID CUSTOMER = CatalogContainer.AutomaxCustomerRelation.CUSTOMER;
    private static final UUID BRANCH = CatalogContainer.AutomaxCustomerRelation.BRANCH;
    /**
     * Address country id written as is into every row that customer() builds.
     */
    private static final String CZ = "6f1c2a10-0000-4000-8000-000000000001";

    /**
     * A fresh server is made in start() and stopped in stop(), so no test sees another test's
     * server or its temporary directory.
     */
    private SyncServer server;

    @Before
    public void start() throws Exception {
        // Port 0 is passed and the real port is read back through port() below; the data folder is
        // the same one load() reads its tables from, and each test gets a new temporary directory.
        server = new SyncServer(0, Paths.get("stubs/syncserver/data"), Files.createTempDirectory("syncserver"));
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
        // The selection comes from the Source function registered on the application; only its
        // custom instances are redirected.
        ServerSelection selection = Application.getInstance().get(ServerSelection.Source.class).apply(Application.getInstance());
        // Every CustomServerInstance gets the local URL and is selected in turn, so if there are
        // several, the last one in the list ends up selected.
        for (ServerInstance instance : selection.getInstances()) {
            if (instance instanceof CustomServerInstance) {
                ((CustomServerInstance) instance).setUrl("http://127.0.0.1:" + server.port());
                selection.setSelected(instance);
            }
        }
        // These catalogue tables are saved straight into the database, because screens resolve
        // countries, users, relations and hierarchy node types from them.
        load(Country.class, "AMBER.Country");
        load(User.class, "AMBER.User");
        load(CustomerRelation.class, "SFA.CustomerRelation");
        load(CustomerHierarchy.class, "SFA.CustomerHierarchy");
        load(CustomerHierarchyNodeType.class, "SFA.CustomerHierarchyNodeType");
    }

    @After
    public void stop() {
        // As an @After method this runs whether the test passed or failed, so the server is always
        // stopped.
        server.stop();
    }

    /**
     * Reads the whole tables/<table>.json file as UTF-8 and saves each element of its top-level
     * array through row(); a missing file or a non-array body throws and fails the setup.
     */
    private static <T extends SfaEntity> void load(Class<T> type, String table) throws Exception {
        JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/syncserver/data/tables/" + table + ".json")), StandardCharsets.UTF_8));
        for (int i = 0; i < rows.length(); i++) {
            row(type, rows.getJSONObject(i));
        }
    }

    /**
     * Needs a no-argument constructor for newInstance(); the entity is filled by its own
     * updateFromJson, saved through the app DAO and returned so callers can use its id.
     */
    private static <T extends SfaEntity> T row(Class<T> type, JSONObject json) throws Exception {
        T entity = type.newInstance();
        entity.updateFromJson(json);
        SfaApp.getInstance().getDao(type).save(entity);
        return entity;
    }

    /**
     * Every customer gets a random id and the same address, street Main, house number 7, in Brno,
     * so the detail title in one test reads "Sigma, Main 7, Brno"; the state char becomes a
     * one-letter string such as "A" or "U".
     */
    private static Customer customer(String name, UUID relation, char state, String ico) throws Exception {
        JSONObject json = new JSONObject().put("Id", UUID.randomUUID()).put("Code", "").put("Name", name).put("RelationId", relation)
                .put("State", String.valueOf(state)).put("ICO", ico).put("DIC", "").put("AddressStreet", "Main").put("AddressHouseNumber", "7")
                .put("AddressLandRegistryNumber", "").put("AddressCity", "Brno").put("AddressZip", "60200").put("AddressCountryId", CZ)
                .put("ContactName", "");
        return row(Customer.class, json);
    }

    /**
     * Places the customer as a HEADQUARTERS node of the OWNER hierarchy with path "/index/", e.g.
     * index 3 gives "/3/", the prefix the branch tests expect under that customer.
     */
    private static CustomerHierarchyNode headquarters(Customer customer, int index) throws Exception {
        return row(CustomerHierarchyNode.class, new JSONObject().put("Id", UUID.randomUUID()).put("State", "A")
                .put("HierarchyIndex", index).put("HierarchyPath", "/" + index + "/").put("CustomerId", customer.getId())
                .put("CustomerHierarchyId", CatalogContainer.CustomerHierarchies.OWNER)
                .put("NodeTypeId", CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS));
    }

    /**
     * Re-reads the row by id, so assertions see what the screens saved rather than the object the
     * test created.
     */
    private static Customer load(Customer customer) {
        return SfaApp.getInstance().getDao(Customer.class).load(customer.getId());
    }

    /**
     * Polls for up to 10 s: each round first idles the main looper so posted callbacks run, then
     * checks the condition; the 20 ms sleep is the loop's update step, so it only follows a failed
     * check.
     */
    private static void await(Value<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.value()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Depth-first search: a fragment is checked before its children, and only added fragments are
     * descended into; a null tag matches any tag, and the first match in manager order wins, or
     * null when nothing matches.
     */
    private static <T extends Fragment> T fragment(FragmentManager manager, String tag, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && (tag == null || tag.equals(fragment.getTag()))) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), tag, type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Handles both the appcompat and the platform AlertDialog; any other dialog type fails the
     * cast. The looper is idled afterwards so work the button handler posts has run before the
     * caller asserts.
     */
    private static void click(DialogFragment dialog, int which) {
        Dialog d = dialog.getDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Flattens a view tree into text: a TextView (and so also an EditText or Button) gives its own
     * text, a ViewGroup gives its children's text each followed by a newline, and any other view
     * gives an empty string. Callers only use contains() on the result.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    /**
     * Adapter items must be CustomerListItem or the cast fails; names are sorted so comparisons
     * ignore list order, e.g. adapter order Beta, Alfa gives [Alfa, Beta].
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((cz.solmetro.sfa.data.CustomerListItem) list.getAdapter().getItem(i)).getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Reads the menu of the activity's R.id.toolbar; an item missing from that menu makes findItem
     * return null and the call throws.
     */
    private static boolean visible(Activity activity, int item) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    /**
     * getNextStartedActivity consumes the recorded intent; its target class is checked before the
     * activity is built and set up with that same intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The detail screen finds its customer by the UUID in the "id" extra; idling after setup lets
     * its loading finish before the caller asserts.
     */
    private static CustomerDetailActivity detail(Customer customer) {
        Intent intent = new Intent(SfaApp.getContext(), CustomerDetailActivity.class).putExtra("id", customer.getId());
        CustomerDetailActivity activity = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void sectionListsCustomersByPresetCustomAndClearedFiltersAndShowsTheTappedOne() throws Exception {
        // Five relation and state pairs, of which only the CUSTOMER in state A and the PROSPECT in
        // state U are expected in the default list.
        customer("Alfa", CUSTOMER, 'A', "1");
        customer("Beta", PROSPECT, 'U', "2");
        customer("Gama", BRANCH, 'N', "3");
        customer("Delta", CUSTOMER, 'I', "4");
        customer("Sigma", SUSPECT, 'U', "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // The list fills asynchronously, so the test waits for the count before reading names.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Alfa", "Beta"), names(list));

        // Preset filters replace the list's contents: the branches filter leaves only the BRANCH
        // customer, and any active filter shows the clear-filter item.
        shadowOf(main).clickMenuItem(R.id.custom_filter_branches);
        await(() -> names(list).equals(List.of("Gama")));
        assertTrue(visible(main, R.id.menu_item_clear_filter));
        // The inactive-customers preset gives only the customer in state I.
        shadowOf(main).clickMenuItem(R.id.custom_filter_inactive_customers);
        await(() -> names(list).equals(List.of("Delta")));
        shadowOf(main).clickMenuItem(R.id.menu_item_clear_filter);
        await(() -> names(list).equals(List.of("Alfa", "Beta")));
        // Opens the custom filter dialog; the lowercase partial name "bet" is expected to match
        // only Beta.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.txtName)).setText("bet");
        main.findViewById(R.id.btnApply).performClick();
        await(() -> names(list).equals(List.of("Beta")));
        // Clearing the filter goes back to the default list of two.
        shadowOf(main).clickMenuItem(R.id.menu_item_clear_filter);
        await(() -> names(list).equals(List.of("Alfa", "Beta")));

        int beta = names(list).indexOf("Beta");
        list.performItemClick(list.getAdapter().getView(beta, null, list), beta, beta);
        // The detail fragment is swapped into R.id.detail_container asynchronously after the tap.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof CustomerMainDetailFragment);
        assertTrue(text(main.findViewById(R.id.detail_container)).contains("Beta"));
        // For a prospect the menu offers conversion to customer but not conversion to prospect.
        assertTrue(visible(main, R.id.convert_to_customer));
        assertFalse(visible(main, R.id.convert_to_prospect));
    }

    private static void select(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((cz.solmetro.sfa.data.CustomerListItem) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static ListView suspects(MainActivity main, List<String> expected) throws Exception {
        shadowOf(main).clickMenuItem(CustomerSectionFragment.MENU_ID_SUSPECT);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listview);
        await(() -> names(list).equals(expected));
        return list;
    }

    @Test
    public void suspectsSectionFromTheLauncherConvertsAndCancelsAndTheProspectGetsItsMissingFields() throws Exception {
        // Two suspects without an ICO, so nothing here depends on the ICO check.
        customer("Sigma", SUSPECT, 'U', "");
        customer("Omega", SUSPECT, 'U', "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each conversion or cancellation asks through the dialog tagged "ConfirmationDialog", and
        // the suspects list is reread after each one to show the customer has left it.
        select(suspects(main, List.of("Omega", "Sigma")), "Sigma");
        shadowOf(main).clickMenuItem(R.id.convert_to_prospect);
        shadowOf(Looper.getMainLooper()).idle();
        click(fragment(main.getSupportFragmentManager(), "ConfirmationDialog", DialogFragment.class), AlertDialog.BUTTON_POSITIVE);
        // After Sigma's conversion only Omega remains a suspect.
        select(suspects(main, List.of("Omega")), "Omega");
        shadowOf(main).clickMenuItem(R.id.cancel_suspect);
        shadowOf(Looper.getMainLooper()).idle();
        click(fragment(main.getSupportFragmentManager(), "ConfirmationDialog", DialogFragment.class), AlertDialog.BUTTON_POSITIVE);
        // Once Omega is cancelled, the suspects list is empty.
        suspects(main, List.of());

        // the converted suspect, sent without phone and e-mail, is among the prospects of the launcher's Customers
        shadowOf(main).clickMenuItem(R.id.menu_customers);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching sections keeps the same activity, so its list view is looked up again.
        MainActivity again = main;
        ListView list = again.findViewById(R.id.listview);
        await(() -> names(list).equals(List.of("Sigma")));
        select(list, "Sigma");
        shadowOf(again).clickMenuItem(R.id.convert_to_customer);
        shadowOf(Looper.getMainLooper()).idle();
        // Conversion is refused with the error dialog tagged "ConvertErr"; its message text must
        // name both missing fields.
        String missing = ((TextView) fragment(again.getSupportFragmentManager(), "ConvertErr", DialogFragment.class).getDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(missing, missing.contains("Phone is required") && missing.contains("E-mail is required"));
    }

    @Test
    public void detailConvertsSuspectToProspectAndCancelsSuspect() throws Exception {
        Customer suspect = customer("Sigma", SUSPECT, 'U', "");
        CustomerDetailActivity activity = detail(suspect);
        // The title joins the name, street with house number, and city set by customer().
        assertEquals("Sigma, Main 7, Brno", activity.getTitle().toString());
        assertTrue(visible(activity, R.id.convert_to_prospect));
        assertTrue(visible(activity, R.id.cancel_suspect));
        assertFalse(visible(activity, R.id.convert_to_customer));

        // Confirming the conversion changes the relation but keeps state UNDECIDED.
        shadowOf(activity).clickMenuItem(R.id.convert_to_prospect);
        shadowOf(Looper.getMainLooper()).idle();
        click(fragment(activity.getSupportFragmentManager(), "ConfirmationDialog", DialogFragment.class), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PROSPECT, load(suspect).getRelationId());
        assertEquals(CustomerState.UNDECIDED, load(suspect).getState());
        // customer() creates no hierarchy node, so this HEADQUARTERS node in the OWNER hierarchy
        // comes from the conversion itself.
        CustomerHierarchyNode node = load(suspect).getCustomerHierarchyNode(CatalogContainer.CustomerHierarchies.OWNER).get(0);
        assertEquals(CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS, node.getNodeTypeId());

        Customer other = customer("Omega", SUSPECT, 'U', "");
        CustomerDetailActivity second = detail(other);
        // Cancelling a suspect keeps the row but sets its state to DISCARDED.
        shadowOf(second).clickMenuItem(R.id.cancel_suspect);
        shadowOf(Looper.getMainLooper()).idle();
        click(fragment(second.getSupportFragmentManager(), "ConfirmationDialog", DialogFragment.class), AlertDialog.BUTTON_POSITIVE);
        assertEquals(CustomerState.DISCARDED, load(other).getState());
    }

    @Test
    public void prospectToCustomerListsTheMissingFieldsAndKeepsTheProspect() throws Exception {
        // The prospect has an ICO but no phone or e-mail, which conversion to customer requires.
        Customer prospect = customer("Beta", PROSPECT, 'U', "12345678");
        CustomerDetailActivity activity = detail(prospect);
        shadowOf(activity).clickMenuItem(R.id.convert_to_customer);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment error = fragment(activity.getSupportFragmentManager(), "ConvertErr", DialogFragment.class);
        assertNotNull(error);
        // No confirmation is asked and the stored state is unchanged, so a refused conversion
        // changes nothing.
        assertNull(fragment(activity.getSupportFragmentManager(), "ConfirmationDialog", DialogFragment.class));
        assertEquals(CustomerState.UNDECIDED, load(prospect).getState());
    }

    /**
     * Seeds one segment so the segment picker has something to choose, and a customer with ICO
     * 12345678 so an ICO typed in later can match a local customer. The controller is returned
     * instead of the activity so a test can pause and resume the screen.
     */
    private static ActivityController<CustomerEditActivity> newProspect() throws Exception {
        row(CustomerSegment.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Garages").put("State", "A")
                .put("HierarchyIndex", 1).put("HierarchyPath", "/1/"));
        customer("Alfa", CUSTOMER, 'A', "12345678");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.new_prospect);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomerEditActivity.class, intent).setup();
    }

    /**
     * Fills the fields needed for saving; the country spinner's second entry is the one the save
     * test expects to be named Czech Republic, and every stored segment is selected.
     */
    private static void fill(CustomerEditActivity edit, String name, String ico) throws Exception {
        ((EditText) edit.findViewById(R.id.name)).setText(name);
        ((EditText) edit.findViewById(R.id.address_data)).setText("Main");
        ((EditText) edit.findViewById(R.id.city_data)).setText("Brno");
        ((EditText) edit.findViewById(R.id.postNumber_data)).setText("60200");
        ((Spinner) edit.findViewById(R.id.customer_detail_data_country)).setSelection(1);
        TreeViewSpinner segment = edit.findViewById(R.id.customer_detail_data_segment);
        segment.setSelected(SfaApp.getInstance().getDao(CustomerSegment.class).getDbDao().queryForAll());
        ((EditText) edit.findViewById(R.id.customer_detail_data_ico)).setText(ico);
        // Idles so the work triggered by the field changes, such as the ICO check, has run before
        // the caller looks for dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void apply(CustomerEditActivity edit) {
        // the apply button ignores a click within 0.9 s of the previous one (or of the start)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        edit.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact-name scan over every stored customer; returns an empty list when none match.
     */
    private static List<Customer> named(String name) throws Exception {
        List<Customer> found = new ArrayList<>();
        for (Customer customer : SfaApp.getInstance().getDao(Customer.class).getDbDao().queryForAll()) {
            if (name.equals(customer.getName())) {
                found.add(customer);
            }
        }
        return found;
    }

    @Test
    public void newProspectIsRefusedWithoutNameAndSavedWithItsStoreAndHeadquarters() throws Exception {
        ActivityController<CustomerEditActivity> screen = newProspect();
        CustomerEditActivity edit = screen.get();
        // With an empty name the save is refused: the name field gets an error and the screen
        // stays open.
        fill(edit, "", "");
        apply(edit);
        assertNotNull(((EditText) edit.findViewById(R.id.name)).getError());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.name)).setText("Nova");
        // the user leaves the screen and comes back: what was typed stays
        screen.pause().resume();
        assertEquals("Main", ((EditText) edit.findViewById(R.id.address_data)).getText().toString());
        apply(edit);
        assertTrue(edit.isFinishing());
        Customer saved = named("Nova").get(0);
        assertEquals(PROSPECT, saved.getRelationId());
        assertEquals("Czech Republic", saved.getAddressCountry().getName());
        // The new prospect must own at least one SkuStore row.
        boolean store = false;
        for (SkuStore s : SfaApp.getInstance().getDao(SkuStore.class).getDbDao().queryForAll()) {
            store |= saved.getId().equals(s.getOwnerId());
        }
        assertTrue(store);
        // A new prospect is also placed as a HEADQUARTERS node of the OWNER hierarchy.
        CustomerHierarchyNode node = saved.getCustomerHierarchyNode(CatalogContainer.CustomerHierarchies.OWNER).get(0);
        assertEquals(CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS, node.getNodeTypeId());
    }

    @Test
    public void newProspectWarnsOfLocalIcoAndIsCheckedOnTheServer() throws Exception {
        CustomerEditActivity edit = newProspect().get();
        fill(edit, "Nova", "12345678");
        // Typing an ICO that a local customer already has shows the "info" dialog right after
        // filling, before any save.
        assertNotNull(fragment(edit.getSupportFragmentManager(), "info", DialogFragment.class));

        ((EditText) edit.findViewById(R.id.customer_detail_data_ico)).setText("25596641");
        apply(edit);
        await(() -> fragment(edit.getSupportFragmentManager(), "InfoDialog", DialogFragment.class) != null);
        assertTrue(named("Nova").isEmpty());

        ((EditText) edit.findViewById(R.id.customer_detail_data_ico)).setText("99999999");
        apply(edit);
        await(edit::isFinishing);
        assertEquals("99999999", named("Nova").get(0).getICO());
    }

    @Test
    public void newBranchTakesALocalCustomerElseTheOneTheServerFinds() throws Exception {
        // A local customer with ICO 12345678 placed as headquarters at "/3/".
        Customer alfa = customer("Alfa", CUSTOMER, 'A', "12345678");
        headquarters(alfa, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first ICO matches the local customer; the second does not, so the parent has to come
        // from the server's branch search.
        for (String ico : new String[]{"12345678", "25596641"}) {
            shadowOf(main).clickMenuItem(R.id.new_branch);
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment question = fragment(main.getSupportFragmentManager(), "NewBranchDialog", DialogFragment.class);
            ((EditText) question.getDialog().findViewById(R.id.text)).setText(ico);
            click(question, AlertDialog.BUTTON_POSITIVE);
            // Only the server path starts the edit screen after a network reply, so only that path
            // needs a wait.
            if (ico.equals("25596641")) {
                await(() -> shadowOf(main).peekNextStartedActivity() != null);
            }
            CustomerEditActivity edit = next(main, CustomerEditActivity.class);
            // The name is prefilled from the parent that was found, and the ICO field is locked to
            // the parent's value.
            assertEquals(ico.equals("12345678") ? "Alfa" : "Autoservis Novak s.r.o.", ((EditText) edit.findViewById(R.id.name)).getText().toString());
            assertFalse(edit.findViewById(R.id.customer_detail_data_ico).isEnabled());
            fill(edit, "Branch " + ico, ico);
            apply(edit);
            assertTrue(edit.isFinishing());
            Customer branch = named("Branch " + ico).get(0);
            assertEquals(BRANCH, branch.getRelationId());
            CustomerHierarchyNode node = branch.getCustomerHierarchyNode(CatalogContainer.CustomerHierarchies.OWNER).get(0);
            // A branch is a STORE node under its parent: "/3/" for the local headquarters, "/1/"
            // for the one the server found.
            assertEquals(CatalogContainer.CustomerHierarchyNodeTypes.STORE, node.getNodeTypeId());
            assertTrue(node.getHierarchyPath(), node.getHierarchyPath().startsWith(ico.equals("12345678") ? "/3/" : "/1/"));
        }
    }

    @Test
    public void attributeEditsSaveToTheCustomer() throws Exception {
        Customer alfa = customer("Alfa", CUSTOMER, 'A', "12345678");
        // A chain row for the inclusion dialog to select.
        CustomerChain chain = row(CustomerChain.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Chain").put("State", "A")
                .put("HierarchyIndex", 1).put("HierarchyPath", "/1/"));
        CustomerDetailActivity activity = detail(alfa);
        FragmentManager fm = activity.getSupportFragmentManager();

        activity.findViewById(R.id.btnEditAddress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each edit button opens a dialog fragment without a tag, so it is found by its class.
        AddressEditFragment address = fragment(fm, null, AddressEditFragment.class);
        ((EditText) address.getDialog().findViewById(R.id.street)).setText("Side");
        click(address, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Side", load(alfa).getAddressStreet());

        activity.findViewById(R.id.btnEditInvoice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment invoice = fragment(fm, null, CustomerInvoiceAddressEditFragment.CustomerInvoiceAddressEditDialog.class);
        ((EditText) invoice.getDialog().findViewById(R.id.txtInvoiceName)).setText("Alfa Invoicing");
        ((EditText) invoice.getDialog().findViewById(R.id.txtCreditLimit)).setText("1,500.50");
        invoice.getDialog().findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invoice.getDialog().isShowing());
        ((EditText) invoice.getDialog().findViewById(R.id.txtCreditLimit)).setText("5000");
        invoice.getDialog().findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alfa Invoicing", load(alfa).getInvoiceName());
        assertEquals("5000.0000", load(alfa).getCreditLimit().toString());

        activity.findViewById(R.id.btnEditInclusion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InclusionEditFragment inclusion = fragment(fm, null, InclusionEditFragment.class);
        ((TreeViewSpinner) inclusion.getDialog().findViewById(R.id.chain_input)).setSelected(Collections.singletonList(chain));
        click(inclusion, AlertDialog.BUTTON_POSITIVE);
        assertEquals(chain.getId(), load(alfa).getChainId());

        // The volume category is created only now; the dialog lists it at spinner position 1.
        CustomerVolumeCategory category = row(CustomerVolumeCategory.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Big").put("State", "A"));
        activity.findViewById(R.id.btnEditRelation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RelationEditFragment relation = fragment(fm, null, RelationEditFragment.class);
        ((Spinner) relation.getDialog().findViewById(R.id.volume_category)).setSelection(1);
        click(relation, AlertDialog.BUTTON_POSITIVE);
        assertEquals(category.getId(), load(alfa).getVolumeCategoryId());
        // Saving the relation dialog changes the volume category but keeps the relation CUSTOMER.
        assertEquals(CUSTOMER, load(alfa).getRelationId());

        activity.findViewById(R.id.btnEditIcDic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment icDic = fragment(fm, null, CustomerIcDicEditFragment.CustomerIcDicEditDialog.class);
        EditText ic = icDic.getDialog().findViewById(R.id.txtIc);
        // The IC is checked asynchronously; for this value the error label appears and the stored
        // ICO stays the old one.
        ic.setText("25596641");
        ((EditText) icDic.getDialog().findViewById(R.id.txtDic)).setText("CZ25596641");
        icDic.getDialog().findViewById(R.id.btnApply).performClick();
        TextView error = icDic.getDialog().findViewById(R.id.lblError);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("12345678", load(alfa).getICO());
        // A different IC is accepted; the DIC saved with it is the one entered earlier, and the
        // detail panel shows the new ICO.
        ic.setText("87654321");
        icDic.getDialog().findViewById(R.id.btnApply).performClick();
        await(() -> "87654321".equals(load(alfa).getICO()));
        assertEquals("CZ25596641", load(alfa).getDIC());
        assertTrue(text(activity.findViewById(R.id.pnlContainer)).contains("87654321"));
    }

    @Test
    public void detailTabsShowTheCustomersContactsAndDashboard() throws Exception {
        Customer alfa = customer("Alfa", CUSTOMER, 'A', "12345678");
        // Adds a contact through ContactSectionTest's helpers so the contacts tab has a row to
        // show.
        cz.solmetro.sfa.ui.contacts.ContactSectionTest.contact(alfa, cz.solmetro.sfa.ui.contacts.ContactSectionTest.type("Owner"), "Jan", "Novak", 'A', false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.detail_tabs);
        // Tab index 2 is expected to list the contacts, and index 4 to show the dashboard
        // fragment.
        tabs.getTabAt(2).select();
        await(() -> text(main.findViewById(R.id.detail_container)).contains("Novak"));
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof CustomerDashboardFragment);
    }

    @Test
    public void branchesTabListsTheBranchesAndOffersAddingByTheRule() throws Exception {
        Customer alfa = customer("Alfa", CUSTOMER, 'A', "12345678");
        CustomerHierarchyNode hq = headquarters(alfa, 3);
        Customer branch = customer("Alfa Brno", BRANCH, 'N', "12345678");
        // A STORE node under the headquarters node, path "/3/4/", makes "Alfa Brno" a branch of
        // Alfa.
        row(CustomerHierarchyNode.class, new JSONObject().put("Id", UUID.randomUUID()).put("State", "A").put("HierarchyIndex", 4)
                .put("HierarchyPath", "/3/4/").put("ParentId", hq.getId()).put("CustomerId", branch.getId())
                .put("CustomerHierarchyId", CatalogContainer.CustomerHierarchies.OWNER)
                .put("NodeTypeId", CatalogContainer.CustomerHierarchyNodeTypes.STORE));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.detail_tabs);
        // A customer's detail has eight tabs; index 5 lists its branches.
        assertEquals(8, tabs.getTabCount());
        tabs.getTabAt(5).select();
        await(() -> text(main.findViewById(R.id.detail_container)).contains("Alfa Brno"));
        View add = main.findViewById(R.id.btnAddNew);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The add button starts the edit screen with relation BRANCH and this customer as parent.
        assertEquals(BRANCH, intent.getSerializableExtra(CustomerEditActivity.EXTRA_RELATION_ID));
        assertEquals(alfa.getId(), intent.getSerializableExtra(CustomerEditActivity.EXTRA_PARENT_CUSTOMER_ID));

        Customer prospect = customer("Beta", PROSPECT, 'U', "2");
        headquarters(prospect, 5);
        // The branches tab is built directly for a prospect, with the customer id under the key
        // the detail fragments read.
        CustomerBranchesListFragment tab = new CustomerBranchesListFragment();
        tab.setArguments(new android.os.Bundle());
        tab.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", prospect.getId());
        main.getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, tab).commitNow();
        // The add button may not exist until the tab's view is built; for a prospect it ends up
        // GONE.
        await(() -> main.findViewById(R.id.btnAddNew) != null && main.findViewById(R.id.btnAddNew).getVisibility() == View.GONE);
    }
}
