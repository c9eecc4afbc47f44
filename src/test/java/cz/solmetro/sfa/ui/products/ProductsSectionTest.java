/*
 * Exercises MainActivity's products section under Robolectric. start seeds a user, an optional
 * sensitive-data permission and two SKUs, each with one package, then opens the section. synced
 * instead fills the database by synchronizing with a SyncServer over data read from
 * stubs/syncserver/data, then opens the section and its first SKU. Fragments and list rows appear
 * only after the main looper runs, so clicks are followed by idling it, and lists are laid out so
 * performItemClick has children to use. The tests cover filtering, the header's prices and
 * barcode, the permission-gated fields, the documents tab on a large screen and the targets tab
 * behind the phone's popup menu.
 */
package cz.solmetro.sfa.ui.products;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.PermissionAssignment;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.SyncTest;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import syncserver.SyncServer;

/**
 * From the launcher: the products section lists the SKUs, the filter narrows them, and a
 * click shows the header with prices, stock data and the EAN-13 barcode; purchase price and CIT
 * category only with the sensitive-data permission. After a synchronization from the stand-in, the
 * documents tab shows a SKU's photos and presentation, the targets tab its monthly plan against its orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsSectionTest {

    private MainActivity start(boolean sensitive) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user's login name matches the username saved next, so the permission row below
        // belongs to the signed-in user.
        User user = row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
        SfaPreferences.setUsername("agent");
        if (sensitive)
            row(PermissionAssignment.class, new JSONObject().put("Id", UUID.randomUUID()).put("UserId", user.getId())
                    .put("PermissionId", CatalogContainer.AutomaxPermission.SENSITIVE_DATA_VIEW).toString());
        SkuPackageUnit piece = row(SkuPackageUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'pc',State:'A'}");
        // Short name is the first five letters and code is the first letter plus "1", so "Motor
        // oil" gives "Motor" and "M1". Price 100 at VAT 21 gives the 121.00 checked later.
        // Purchase price 55.555 shows as 55.56.
        for (String name : new String[] { "Motor oil", "Brake fluid" }) {
            Sku sku = row(Sku.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("ShortName", name.substring(0, 5))
                    .put("Code", name.substring(0, 1) + "1").put("State", "A").put("PricePerBasicUnit", "100").put("VatRate", "21")
                    .put("CitCategory", "CIT-7").put("PurchasePrice", "55.555").put("BasicUnitId", piece.getId())
                    .put("Volume", "0.75").put("VolumeUnit", "l").put("IsForDirectOrder", true).toString());
            // Each SKU has one active package in the "pc" unit, carrying the EAN shown under the
            // barcode.
            row(SkuPackage.class, new JSONObject().put("Id", UUID.randomUUID()).put("SkuId", sku.getId()).put("UnitId", piece.getId())
                    .put("State", "A").put("EAN", "8591234567893").toString());
        }
        shadowOf(activity).clickMenuItem(R.id.menu_products);
        // Idling lets the section's fragments attach before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View header(MainActivity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        // The first visible child is clicked, so the list must already be laid out. The returned
        // view is the header's price field.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.products_detail_data_price_pcs);
    }

    private MainActivity launcher;

    /** The stand-in's data synchronized, the first SKU (photos, presentation, plan, orders) shown. */
    private void synced() throws Exception {
        // The server reads the files under stubs/syncserver/data and works in a fresh temporary
        // folder.
        SyncServer server = new SyncServer(0, Paths.get("stubs/syncserver/data"), Files.createTempDirectory("syncserver"));
        SyncTest.loginByCode(server);
        // The sync description becomes the assertion message if the standard synchronization
        // fails.
        SyncResult.Json sync = Application.getInstance().getSyncManager().synchronize(SyncManager.SyncMode.STANDARD, null).getJsonData();
        assertTrue(sync.description, sync.success);
        server.stop();
        // A new launcher built after the sync reads the synchronized data, and its first SKU is
        // opened by header.
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_products);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) launcher.findViewById(android.R.id.list)).layout(0, 0, 480, 800);
        header(launcher);
    }

    /** The tab at the position of the first SKU beside the list. */
    private ListView syncedTab(int tab) throws Exception {
        // On the large screen the tabs are a list in the master fragment, and the click position
        // picks the tab. Then the first SKU is clicked again and the tab's list is returned.
        synced();
        ((ListView) launcher.getSupportFragmentManager().findFragmentById(R.id.master_container).requireView().findViewById(R.id.detail_tabs))
                .performItemClick(null, tab, tab);
        shadowOf(Looper.getMainLooper()).idle();
        return tab(launcher, 0);
    }

    /** The shown tab's list after a click on the SKU at the position (the tab stays). */
    private static ListView tab(MainActivity activity, int sku) {
        ListView list = activity.findViewById(android.R.id.list);
        // Another SKU is clicked while the chosen tab stays shown.
        list.performItemClick(list.getChildAt(sku), sku, sku);
        return shown(activity);
    }

    private static ListView shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's list is the view of the fragment in detail_container. That fragment is nested
        // in the child fragment manager of the fragment in master_container.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.master_container).getChildFragmentManager()
                .findFragmentById(R.id.detail_container).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void documentsTabShowsTheSkusPhotosAndPresentation() throws Exception {
        ListView documents = syncedTab(1);
        // The first synced SKU has five rows. Rows 1 and 2 are photos, and row 4 is the
        // presentation, whose click starts PresentationActivity with its id.
        assertEquals(5, documents.getAdapter().getCount());
        assertEquals("engine-oil-front.png", text(documents.getAdapter().getView(1, null, documents), R.id.lblName));
        assertEquals("engine-oil-label.png", text(documents.getAdapter().getView(2, null, documents), R.id.lblName));
        assertEquals("Engine oil leaflet", text(documents.getAdapter().getView(4, null, documents), R.id.lblName));
        documents.performItemClick(null, 4, 4);
        assertEquals(UUID.fromString("6f1c2a10-0000-4000-8034-000000000041"),
                shadowOf(launcher).getNextStartedActivity().getSerializableExtra(PresentationActivity.EXTRA_PRESENTATION_ID));

        // For the second SKU the same tab has four rows, the last saying there are no files.
        ListView empty = tab(launcher, 1);
        assertEquals("the chosen SKU is marked", 1, ((ListView) launcher.findViewById(android.R.id.list)).getCheckedItemPosition());
        assertEquals(4, empty.getAdapter().getCount());
        assertEquals("No files to display", text(empty.getAdapter().getView(3, null, empty), R.id.lblName));
    }

    @Test
    public void targetsTabShowsTheMonthlyPlanAgainstTheOrders() throws Exception {
        synced();
        ListView targets = otherTargets();
        // The adapter count of 3 includes the header row, so positions 1 and 2 are January and
        // February.
        assertEquals("the column names head the rows", 1, targets.getHeaderViewsCount());
        assertEquals(3, targets.getAdapter().getCount());
        View january = targets.getAdapter().getView(1, null, targets);
        // January has a plan of 40 and 50 pieces ordered, so 50 / 40 gives 125 percent, followed
        // by the turnover and its percentage.
        assertEquals("1.2024 40 50 125 12,500.00 125", text(january, R.id.month) + " " + text(january, R.id.pcs_plan) + " "
                + text(january, R.id.pcs_actual) + " " + text(january, R.id.pcs_actual_percent) + " " + text(january, R.id.turnover_actual)
                + " " + text(january, R.id.turnover_actual_percent));
        View february = targets.getAdapter().getView(2, null, targets);
        assertEquals("2.2024 0 0", text(february, R.id.month) + " " + text(february, R.id.pcs_actual) + " " + text(february, R.id.pcs_actual_percent));
        // January's 125 percent is drawn in black and February's 0 in red.
        assertEquals(launcher.getColor(R.color.black), ((TextView) january.findViewById(R.id.pcs_actual_percent)).getCurrentTextColor());
        assertEquals(launcher.getColor(R.color.red), ((TextView) february.findViewById(R.id.pcs_actual_percent)).getCurrentTextColor());
        ListView skus = launcher.findViewById(android.R.id.list);
        skus.performItemClick(skus.getChildAt(1), 1, 1);
        // The second SKU's targets tab holds only the header row.
        assertEquals(1, otherTargets().getAdapter().getCount());
    }

    /** On a phone the targets tab is behind the "Other" tab's popup menu. */
    private ListView otherTargets() {
        ((TabLayout) launcher.findViewById(R.id.detail_phone_tabs)).getTabAt(3).select();
        // Selecting the fourth phone tab, "Other", opens a popup whose first item is Targets. Its
        // listener is called directly with that item.
        PopupMenu other = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Targets", other.getMenu().getItem(0).getTitle());
        shadowOf(other).getOnMenuItemClickListener().onMenuItemClick(other.getMenu().getItem(0));
        return shown(launcher);
    }

    @Test
    public void sectionFiltersAndShowsTheHeaderWithBarcode() throws Exception {
        MainActivity activity = start(false);
        View master = activity.findViewById(R.id.master_container);
        // The master container spans its parent's full width.
        assertEquals("the section lays out its own panes over the whole width", ((View) master.getParent()).getWidth(), master.getWidth());
        ListView list = activity.findViewById(android.R.id.list);
        // Measuring and laying out the list gives it child views, which header needs to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_bar_filter);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.products_filter_text)).setText("motor");
        // Applying the filter text "motor" leaves only the Motor oil SKU.
        activity.findViewById(R.id.products_filter_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The list is laid out again after the adapter changes, so child 0 is the remaining SKU.
        list.layout(0, 0, 480, 800);

        header(activity);
        assertEquals("Motor oil", text(activity, R.id.txtTitle));
        // The label uses the unit name "pc" of the SKU's basic unit.
        assertEquals("Price for pc:", text(activity, R.id.products_detail_price_pcs));
        assertTrue(text(activity, R.id.products_detail_data_price_pcs).startsWith("100.00"));
        assertTrue(text(activity, R.id.products_detail_data_price_pcs_with_vat).startsWith("121.00"));
        assertEquals("21 %", text(activity, R.id.products_detail_data_vat_rate));
        assertEquals("0.75 l", text(activity, R.id.lblVolume));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ean13).getVisibility());
        assertEquals("8591234567893", text(activity, R.id.ean13_label));
        // Without the permission the purchase price panel is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.pnlPurchasePriceLabel).getVisibility());
    }

    @Test
    public void sensitiveDataPermissionShowsPurchasePriceAndCitCategory() throws Exception {
        MainActivity activity = start(true);
        ListView list = activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        header(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlPurchasePriceLabel).getVisibility());
        // The stored 55.555 is shown rounded to two decimals.
        assertTrue(text(activity, R.id.lblPurchasePrice).startsWith("55.56"));
        assertEquals("CIT-7", text(activity, R.id.lblCitCategory));
        assertEquals("Purchase price:", text(activity, R.id.lblPurchasePriceLabel));
    }
}
