/*
 * Exercises the order screen reached from a running visit, with rows written as JSON and prices
 * built by PricingRulesTest's catalogue, price, sku and unit helpers. setUp creates the launcher,
 * the logged-in user, the visit activity type, and the direct order type with an info type.
 * tearDown resets SfaConfig.allowBasePriceDuringPromo, because the promo test switches that static
 * flag on and it would otherwise carry into later tests. order starts a visit through
 * VisitScreensTest.startVisit and builds OrderActivity from the intent the visit menu records.
 * amount drives a SKU's row, its base-or-promo row dialog and the 'amount' number picker, then
 * waits for the SKU row to change after confirming.
 */
package cz.solmetro.sfa.ui.order;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static cz.solmetro.sfa.entities.PricingRulesTest.catalogue;
import static cz.solmetro.sfa.entities.PricingRulesTest.price;
import static cz.solmetro.sfa.entities.PricingRulesTest.sku;
import static cz.solmetro.sfa.entities.PricingRulesTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.VisitScreensTest;
import cz.solmetro.sfa.visits.VisitFiltersTest;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * From the app's start: the visit's menu "Order" lists the SKUs at the customer's prices
 * (its catalogue before the distributor's), a SKU's base and promo-action rows, the number picker
 * sets and changes amounts (cancel changes nothing), the order's totals and the launcher's day
 * summary follow.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    /**
     * Shared with order, which starts each visit from this launcher with this activity type.
     */
    private MainActivity launcher;
    private ActivityType visit;

    @Before
    public void setUp() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserDayInfoProxy.clear();
        SfaPreferences.setUsername("agent");
        row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
        // The visit type takes CatalogContainer.ActivityTypes.VISIT as its id, and it is the type
        // order hands to VisitScreensTest.startVisit.
        visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
        // The direct order type, and an info type referring to it, exist before any order screen
        // opens.
        row(OrderType.class, "{Id:'" + OrderType.DirectTypeUid + "',Name:'Direct',State:'A'}");
        row(OrderInfoType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Standard',State:'A',OrderTypeId:'" + OrderType.DirectTypeUid + "'}");
    }

    @After
    public void tearDown() {
        SfaConfig.allowBasePriceDuringPromo = false;
    }

    /** Starts a visit of the customer and opens its menu's "Order". */
    private OrderActivity order(Customer customer) throws Exception {
        RealizationActivity visitScreen = VisitScreensTest.startVisit(launcher, visit, customer, null);
        shadowOf(visitScreen).clickMenuItem(R.id.menu_order);
        return Robolectric.buildActivity(OrderActivity.class, shadowOf(visitScreen).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls for up to 10 seconds in 20 ms steps, idling the main looper each time, and returns
     * without failing on timeout.
     */
    private static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A SKU row's second line holds its price, unit and ordered amount, for example ending ' / pc
     * 0' before anything is ordered.
     */
    private static String text(ListView list, int position) {
        return text(list, position, android.R.id.text2);
    }

    /**
     * A fresh row view is made from the adapter, so the text reflects the adapter's current data
     * rather than a view already on screen.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Clicks the SKU's row; the dialog's list of its base and promo-action rows. */
    private static ListView rows(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest platform AlertDialog shown is taken as the rows dialog, so no other dialog
        // may open between the click and this call.
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    /** Clicks the SKU's row and its base or promo-action row, types the amount into the picker and applies or cancels it. */
    private static void amount(OrderActivity screen, ListView list, int position, int row, String amount, int button) throws Exception {
        // The row's text is captured first, so a confirmed amount is detected once the list shows
        // something else.
        String before = text(list, position);
        ListView rows = rows(list, position);
        // Row 0 is the base row; a promo-action row follows it when one is listed.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker opens as a DialogFragment tagged 'amount'. Its number_picker view keeps the
        // editable field at child index 1, and the typed amount goes there.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("amount")).getDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.number_picker)).getChildAt(1)).setText(amount);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a confirmed amount changes the row. Waiting after a cancel would spin the full 10
        // seconds, since the text stays the same.
        if (button == DialogInterface.BUTTON_POSITIVE)
            await(() -> !text(list, position).equals(before));
    }

    @Test
    public void visitOrderTakesAmountsAtTheCustomersPricesAndTheTotalsFollow() throws Exception {
        OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
        UUID distributor = UUID.randomUUID();
        Customer customer = row(Customer.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Alfa").put("State", "A").put("AreaId", area.getId())
                .put("DistributorId", distributor).put("IsDirectOrderAllowed", true).put("InvoiceRabat", "0").toString());
        SkuPackageUnit piece = unit("pc", null);
        Sku oil = sku("100", piece, true, null);
        Sku grease = sku("40", piece, true, null);
        // The customer's catalogue 1 prices oil at 90 with 10, which shows as 81.00, 90 less 10
        // percent. Oil's distributor price of 120 in catalogue 2 is not used. Grease, priced only
        // in catalogue 2, shows 35.00.
        price(catalogue(1, customer, null), oil, piece, "90", "10", "");
        price(catalogue(2, null, distributor), oil, piece, "120", null, "");
        price(catalogue(2, null, distributor), grease, piece, "35", null, "");

        OrderActivity screen = order(customer);
        ListView list = screen.findViewById(android.R.id.list);
        TextView totals = screen.findViewById(R.id.order_totals);
        // Both SKUs are listed once loading ends, oil at position 0.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Oil 100", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(text(list, 0), text(list, 0).contains("81.00") && text(list, 0).endsWith(" / pc  0"));
        assertTrue(text(list, 1), text(list, 1).contains("35.00"));

        // Worked totals: 2 × 81.00 + 3 × 35.00 = 162.00 + 105.00 = 267.00 over 5 pieces, and
        // 267.00 × 1.21 = 323.07 is the second total.
        amount(screen, list, 0, 0, "2", DialogInterface.BUTTON_POSITIVE);
        amount(screen, list, 1, 0, "3", DialogInterface.BUTTON_POSITIVE);
        assertTrue(totals.getText().toString(), totals.getText().toString().startsWith(screen.getString(R.string.activities_summary_pcs) + "5 ")
                && totals.getText().toString().contains("267.00") && totals.getText().toString().contains("323.07"));
        // Setting oil to 1 replaces its amount rather than adding to it. The cancelled 9 leaves
        // grease at 3, so the totals become 81.00 + 105.00 = 186.00 over 4 pieces, and 186.00 ×
        // 1.21 = 225.06.
        amount(screen, list, 0, 0, "1", DialogInterface.BUTTON_POSITIVE);
        amount(screen, list, 1, 0, "9", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(text(list, 0), text(list, 0).endsWith(" / pc  1"));
        assertTrue(text(list, 1), text(list, 1).endsWith(" / pc  3"));
        assertTrue(totals.getText().toString(), totals.getText().toString().startsWith(screen.getString(R.string.activities_summary_pcs) + "4 ")
                && totals.getText().toString().contains("186.00") && totals.getText().toString().contains("225.06"));

        // The launcher's day summary shows one order with 4 pieces and 186.00, so the amounts set
        // on the order screen reach the launcher without that screen being closed.
        shadowOf(launcher).clickMenuItem(R.id.menu_day_summary);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(R.string.activities_summary_orders) + 1, ((TextView) summary.findViewById(R.id.summary_orders)).getText().toString());
        assertEquals(launcher.getString(R.string.activities_summary_pcs) + 4, ((TextView) summary.findViewById(R.id.summary_pcs)).getText().toString());
        assertTrue(((TextView) summary.findViewById(R.id.lblPriceWithoutVAT)).getText().toString().contains("186.00"));
    }

    /**
     * On the stand-in's promo action of its customer for one SKU: the SKU lists the promo row at the promo
     * price and, where SfaConfig.allowBasePriceDuringPromo allows it, the base row at the customer's price; each
     * takes its own item and the totals add both; a SKU without a promo action lists its base row alone.
     */
    @Test
    public void promoActionRowTakesAnItemAtThePromoPriceBesideTheBaseItem() throws Exception {
        // Each listed entity type is loaded through VisitFiltersTest.standIn from a JSON file
        // named after its server type, with ';' turned into '.'. The customer and SKU ids loaded
        // below come from those files.
        for (Class<? extends SfaEntity> type : Arrays.asList(OrgUnit.class, Customer.class, CustomerArea.class, CustomerScopeDefinition.class,
                SkuPackageUnit.class, Sku.class, PromoAction.class, PromoActionSku.class))
            VisitFiltersTest.standIn(type, SfaApp.getInstance().getServerType(type).replace(';', '.') + ".json");
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(UUID.fromString("6f1c2a10-0000-4000-8000-000000000050"));
        Sku oil = SfaApp.getInstance().getDao(Sku.class).load(UUID.fromString("6f1c2a10-0000-4000-8000-000000000501"));
        // The customer's own catalogue gives the promo SKU a base price of 90. SKU '40' in the
        // same unit gets no promo action.
        price(catalogue(1, customer, null), oil, oil.getBasicUnit(), "90", null, "");
        sku("40", oil.getBasicUnit(), true, null);
        OrderActivity screen = order(customer);
        ListView list = screen.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 4);
        // Sorted by name: the stand-in's two product-tab SKUs, the promo SKU, then the SKU without a promo action.
        assertEquals(1, rows(list, 2).getCount());
        // With the flag off, the promo SKU lists a single row. After switching it on, the next
        // click lists the base row first and the promo row after it.
        SfaConfig.allowBasePriceDuringPromo = true;
        ListView rows = rows(list, 2);
        assertEquals(Arrays.asList(screen.getString(R.string.promo_action_base), "Spring oils"),
                Arrays.asList(text(rows, 0, R.id.list_item_name), text(rows, 1, R.id.list_item_name)));
        // The base row shows the customer's 90.00 and the promo row 75.00 from the loaded promo
        // action.
        assertTrue(text(rows, 0, R.id.list_item_info).startsWith("90.00") && text(rows, 1, R.id.list_item_info).startsWith("75.00"));

        // Row 1 takes 2 at the promo price, then row 0 takes 3 at the base price, each as its own
        // item.
        amount(screen, list, 2, 1, "2", DialogInterface.BUTTON_POSITIVE);
        amount(screen, list, 2, 0, "3", DialogInterface.BUTTON_POSITIVE);
        rows = rows(list, 2);
        // The first six characters of each price text hold the line value: 3 × 90.00 = 270.00 and
        // 2 × 75.00 = 150.00.
        assertEquals("3 pc 270.00", text(rows, 0, R.id.list_item_pieces_amount) + " " + text(rows, 0, R.id.list_item_price).substring(0, 6));
        assertEquals("2 pc 150.00", text(rows, 1, R.id.list_item_pieces_amount) + " " + text(rows, 1, R.id.list_item_price).substring(0, 6));
        String totals = ((TextView) screen.findViewById(R.id.order_totals)).getText().toString();
        // The totals add both items: 5 pieces, 270.00 + 150.00 = 420.00, and 420.00 × 1.21 =
        // 508.20.
        assertTrue(totals, totals.startsWith(screen.getString(R.string.activities_summary_pcs) + "5 ") && totals.contains("420.00") && totals.contains("508.20"));
        // Position 3 is the SKU without a promo action, and it lists its base row alone even with
        // the flag on.
        rows = rows(list, 3);
        assertEquals(1, rows.getCount());
        assertEquals(screen.getString(R.string.promo_action_base), text(rows, 0, R.id.list_item_name));
    }
}
