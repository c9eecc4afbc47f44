/*
 * Robolectric tests for the promo action screens. Helpers build entity rows from JSON through the
 * shared row() helper, save blobs through the DAO and follow each activity start by taking its
 * intent from the shadow. The first test goes through the visit fixture: it opens the promo action
 * menu, checks SKUs, then views and deletes photos. It then reopens everything as a finished
 * visit. The second test builds the list item control and the three adapters directly against
 * MainActivity, so each assertion is tied to one view.
 */
package cz.solmetro.sfa.ui.promoaction;

import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.widget.MultiStateCheckBox;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionSkuPair;
import cz.solmetro.sfa.entities.PromoActionTuple;
import cz.solmetro.sfa.entities.PromoActionType;
import cz.solmetro.sfa.entities.PromotionMode;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.activity.VisitScreensTest;
import cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Promo action rows with their state colour, the instance's SKUs with prices, discounts and
 * the three-state check, and the photo and attachment lists; from the launcher, a visit's promo actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoActionListsTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The 24L literal makes the product a
     * long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Builds a "/Date(ms)/" string that many days from the current time. For example, date(-1) is
     * the current time minus 86,400,000 ms, and date(0) is now.
     */
    private static String date(long offsetDays) {
        return "/Date(" + (System.currentTimeMillis() + offsetDays * DAY) + ")/";
    }

    /**
     * Every action is state "A" and runs from yesterday to tomorrow, so it is current when the
     * test runs. A null mode is written as JSONObject.NULL because org.json's put with a plain
     * null removes the key instead of storing a null.
     */
    private static PromoAction action(String name, boolean mandatory, UUID typeId, UUID modeId) throws Exception {
        return row(PromoAction.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "A")
                .put("ActionTypeId", typeId).put("PromotionModeId", modeId == null ? JSONObject.NULL : modeId)
                .put("ActionFrom", date(-1)).put("ActionTo", date(1)).put("IsCheckMandatory", mandatory));
    }

    /**
     * Callers fill exactly one of skuId and categoryId and pass JSONObject.NULL for the other. The
     * fixed rate "15" and price "199" are the source of the "15 %" and "199.00" texts asserted
     * later.
     */
    private static PromoActionSku sku(PromoAction action, Object skuId, Object categoryId) throws Exception {
        return row(PromoActionSku.class, new JSONObject().put("Id", UUID.randomUUID()).put("PromoActionId", action.getId())
                .put("SkuId", skuId).put("SkuCategoryId", categoryId).put("DiscountRate", "15").put("RecommendedRetailPrice", "199")
                .put("State", "A"));
    }

    /**
     * valid is either true or JSONObject.NULL. The colour table uses both, and the SKU adapter
     * part uses NULL.
     */
    private static PromoActionInstance instance(PromoAction action, ActivitySfa visit, Object valid) throws Exception {
        return row(PromoActionInstance.class, new JSONObject().put("Id", UUID.randomUUID()).put("ActivityId", visit.getId())
                .put("PromoActionId", action.getId()).put("IsCheckedAndValid", valid));
    }

    /**
     * Each blob is active, downloaded and has existing content. Its stored name is prefixed with
     * its own id, so two blobs with the same display name still differ. It is saved through the
     * DAO so that screens loading the parent's blobs find it.
     */
    private static Blob blob(cz.solmetro.amber.entities.SfaEntity parent, String name, String contentType) {
        Blob blob = new Blob(parent);
        blob.updateProperties(name, blob.getId() + name, "", new Date(), UUID.randomUUID(), EntityState.Active,
                Blob.SyncState.Downloaded, 10, contentType, parent.getId(), "", null, Blob.BlobContentState.Exist);
        SfaApp.getInstance().getDao(Blob.class).save(blob);
        return blob;
    }

    /**
     * Takes the next started intent, so each call consumes one start. It asserts the target class,
     * then builds and sets up that activity with the same intent.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the visit's promo action list from the menu. It asserts the first visible text of rows
     * 0 and 1, clicks the given position and returns the detail screen that click started. Only
     * the first two rows are checked, not the row count.
     */
    private static PromoActionInstanceActivity open(RealizationActivity visit, int position) {
        shadowOf(visit).clickMenuItem(R.id.menu_promo_actions);
        PromoActionListActivity list = started(visit, PromoActionListActivity.class);
        ListView actions = list.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Summer oils", "Winter oils"), Arrays.asList(texts(actions.getAdapter().getView(0, null, actions)).get(0),
                texts(actions.getAdapter().getView(1, null, actions)).get(0)));
        actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
        return started(list, PromoActionInstanceActivity.class);
    }

    /**
     * From the launcher: a visit's menu lists the customer's promo actions; checks of an action's SKUs are
     * saved on its instance, made for the visit; its photos are viewed and deleted, its attachments opened;
     * a read-only visit keeps the checks.
     */
    @Test
    public void visitListsTheCustomersPromoActionsAndKeepsTheChecks() throws Exception {
        // The visit fixture is not run by the runner here, so its setUp is called by hand. It
        // provides the customer and startVisit.
        VisitScreensTest visits = new VisitScreensTest();
        visits.setUp();
        UUID typeId = row(PromoActionType.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Discount").put("State", "A")).getId();
        PromoAction summer = action("Summer oils", true, typeId, null);
        PromoAction winter = action("Winter oils", false, typeId, null);
        // No scope row links this action to the customer, and it does not appear in the first two
        // rows.
        action("Elsewhere", false, typeId, null);
        // The scope rows are written winter first. open() still expects Summer before Winter, so
        // the list order is not the order in which scopes were written.
        for (PromoAction action : Arrays.asList(winter, summer)) {
            row(CustomerScopeDefinition.class, new JSONObject().put("Id", UUID.randomUUID()).put("OwnerId", action.getId())
                    .put("OwnerType", SfaApp.getInstance().getServerType(PromoAction.class)).put("CustomerId", visits.customer.getId()));
        }
        // Two SKU rows, A and B, belong to the summer action only. Its detail list therefore has
        // two rows.
        for (String code : Arrays.asList("A", "B")) {
            sku(summer, row(Sku.class, new JSONObject().put("Id", UUID.randomUUID()).put("Code", code).put("Name", code)
                    .put("State", "A").put("CitCategory", "")).getId(), JSONObject.NULL);
        }
        // The leaflet's parent is the action itself, not an instance. It is the one attachment
        // clicked later.
        Blob leaflet = blob(summer, "leaflet.pdf", "application/pdf");
        RealizationActivity visit = visits.startVisit();

        PromoActionInstanceActivity detail = open(visit, 0);
        ListView skus = detail.findViewById(R.id.pa_skus);
        // One click on each check. The reload below expects both StatusCheck values to be TRUE.
        for (int i = 0; i < 2; i++) {
            skus.getAdapter().getView(i, null, skus).findViewById(R.id.chkCheck).performClick();
        }
        // The instance is looked up by visit id and action id only after the clicks, since
        // checking the SKUs is what stores it.
        PromoActionInstance instance = PromoActionInstance.find(visit.getActivitySfa().getId(), summer.getId());
        // Two photos are attached to the instance after the detail screen was built, so only a
        // fresh open() shows them.
        Blob shelf = blob(instance, "shelf.jpg", "image/jpeg");
        Blob door = blob(instance, "door.jpg", "image/jpeg");

        // Reopening reloads the checks and photos from storage rather than from the first screen's
        // adapters.
        detail = open(visit, 0);
        skus = detail.findViewById(R.id.pa_skus);
        for (int i = 0; i < 2; i++) {
            assertEquals(Boolean.TRUE, ((PromoActionSkuPair) skus.getAdapter().getItem(i)).getPromoActionInstanceSku().getStatusCheck());
        }
        View checkedRow = skus.getAdapter().getView(0, null, skus);
        // The left side is the action SKU's price of 199 with two decimals. The right side is "?"
        // because no price was recorded for the check.
        assertEquals("199.00 / ?", ((TextView) checkedRow.findViewById(R.id.lblActionPrice)).getText().toString());
        assertEquals("15 % / ?", ((TextView) checkedRow.findViewById(R.id.lblDiscountRate)).getText().toString());
        ListView photos = detail.findViewById(R.id.pa_photos);
        assertEquals(2, photos.getCount());
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        // The looper is idled so the dialog fragment's transaction is committed before it is
        // looked up by the "photo" tag.
        shadowOf(Looper.getMainLooper()).idle();
        PhotoViewDialogFragment view = (PhotoViewDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("photo");
        assertEquals(((Blob) photos.getAdapter().getItem(0)).getId(), view.getArguments().getSerializable(PhotoViewDialogFragment.EXTRAS_BLOB_ID));
        // The item is captured before the delete because the list shrinks from 2 to 1 afterwards.
        Blob deleted = (Blob) photos.getAdapter().getItem(1);
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.imgDelete).performClick();
        assertEquals(1, photos.getCount());
        // Deleting is a state change: the blob still loads from the DAO, but as Inactive.
        assertEquals(EntityState.Inactive, SfaApp.getInstance().getDao(Blob.class).load(deleted.getId()).getState());
        // The test does not fix which photo sorts second, so it only checks that the deleted one
        // is one of the two.
        assertTrue(Arrays.asList(shelf.getId(), door.getId()).contains(deleted.getId()));
        ListView attachments = detail.findViewById(R.id.pa_attachments);
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(leaflet.getId(), opened.getSerializableExtra(PresentationActivity.EXTRA_PRESENTATION_ID));

        // Finishing the realization makes the visit read-only. A new RealizationActivity is built
        // from the same intent so that it reads that state.
        visit.getActivitySfa().finishRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
        RealizationActivity done = Robolectric.buildActivity(RealizationActivity.class, visit.getIntent()).setup().get();
        detail = open(done, 0);
        skus = detail.findViewById(R.id.pa_skus);
        photos = detail.findViewById(R.id.pa_photos);
        // In the read-only visit, the saved checks stay but cannot be changed, and photos lose
        // their delete icon.
        assertFalse(skus.getAdapter().getView(0, null, skus).findViewById(R.id.chkCheck).isEnabled());
        assertEquals(View.GONE, photos.getAdapter().getView(0, null, photos).findViewById(R.id.imgDelete).getVisibility());
        visits.forgetFileProviderRoots();
    }

    /**
     * Walks the view tree depth-first and collects the text of each visible TextView in child
     * order, so callers index texts by layout position. A TextView that is not visible is skipped.
     * A hidden ViewGroup is still walked, so its visible children are still collected.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void promoActionRowsInstanceSkusAndBlobs() throws Exception {
        // The activity only serves as the Context and activity supplier for the controls built
        // below.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the setting shows entity states as a bar (lower-cased), whose background is the state colour
        row(OrgUnitSetting.class, new JSONObject().put("Id", UUID.randomUUID()).put("SettingTypeId", "A4DA4CB4-DD59-4105-AD7D-A73F0ED4DAC1")
                .put("OrgUnitScopeId", UUID.randomUUID()).put("ValueString", "Bar").put("Priority", 1).put("State", "A"));
        // A visit row in state "P". It is passed to the control and becomes the ActivityId of the
        // instances below.
        ActivitySfa visit = row(ActivitySfa.class, new JSONObject().put("Id", UUID.randomUUID()).put("RealizationDate", date(0)).put("State", "P"));
        UUID typeId = row(PromoActionType.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Discount").put("State", "A")).getId();
        UUID modeId = row(PromotionMode.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Leaflet").put("State", "A")).getId();
        Sku oil = row(Sku.class, new JSONObject().put("Id", UUID.randomUUID()).put("Code", "5W30").put("Name", "Motor oil 5W-30")
                .put("ShortName", "5W-30").put("State", "A").put("CitCategory", ""));
        SkuCategory filters = row(SkuCategory.class, new JSONObject().put("Id", UUID.randomUUID()).put("Code", "F").put("Name", "Filters")
                .put("State", "A").put("HierarchyIndex", 1).put("HierarchyPath", "/1/"));

        // Five actions cover the colour cases: mandatory with a SKU and a category row, optional,
        // category-only, and two without SKUs that get a valid instance or an instance with null
        // validity.
        PromoAction mandatory = action("Summer oils", true, typeId, modeId);
        PromoActionSku oilRow = sku(mandatory, oil.getId(), JSONObject.NULL);
        PromoActionSku filterRow = sku(mandatory, JSONObject.NULL, filters.getId());
        PromoAction optional = action("Winter oils", false, typeId, null);
        sku(optional, oil.getId(), JSONObject.NULL);
        PromoAction categoryOnly = action("Filters", true, typeId, null);
        sku(categoryOnly, JSONObject.NULL, filters.getId());
        PromoAction checked = action("Checked", true, typeId, null);
        PromoAction unchecked = action("Unchecked", true, typeId, null);

        // The second supplier returns the mode setting; "default" gives the plain row of name,
        // type and mode. One view from view() is reused for every update() call below.
        PromoActionListItemControl control = new PromoActionListItemControl(() -> main, () -> "default", visit);
        FrameLayout parent = new FrameLayout(main);
        View view = control.view(parent);
        control.update(view, new PromoActionTuple(mandatory, null), 0);
        List<String> texts = texts(view);
        assertEquals("Summer oils", texts.get(0));
        assertEquals("Discount", texts.get(1));
        // Index 2 lies between the type and the mode name and is not asserted.
        assertEquals("Leaflet", texts.get(3));
        // Pairs of row tuple and expected state colour resource. The last two tuples carry an
        // instance, one with IsCheckedAndValid true and one with it null.
        Object[][] colours = {
                {new PromoActionTuple(mandatory, null), R.color.red01},
                {new PromoActionTuple(optional, null), R.color.blue01},
                {new PromoActionTuple(categoryOnly, null), R.color.teal01},
                {new PromoActionTuple(checked, instance(checked, visit, true)), R.color.green02},
                {new PromoActionTuple(unchecked, instance(unchecked, visit, JSONObject.NULL)), R.color.orange01}};
        for (Object[] c : colours) {
            control.update(view, (PromoActionTuple) c[0], 0);
            // The state bar is the first child of the row's LinearLayout. Its background is a
            // ColorDrawable whose colour is compared with the resource resolved through
            // ContextCompat. The action name is the failure message.
            View bar = ((LinearLayout) view).getChildAt(0);
            assertEquals(((PromoActionTuple) c[0]).getPromoAction().getName(),
                    ContextCompat.getColor(main, (Integer) c[1]), ((ColorDrawable) bar.getBackground()).getColor());
        }
        // With "PROMOTION_MODE_PRODUCTS" the row's first text begins with the mode name and a
        // space. The second text lists the SKU name, then the category name, joined by a newline
        // in the order the SKU rows were made.
        PromoActionListItemControl products = new PromoActionListItemControl(() -> main, () -> "PROMOTION_MODE_PRODUCTS", visit);
        View productsView = products.view(parent);
        products.update(productsView, new PromoActionTuple(mandatory, null), 0);
        assertTrue(texts(productsView).get(0), texts(productsView).get(0).startsWith("Leaflet "));
        assertEquals("Motor oil 5W-30\nFilters", texts(productsView).get(1));

        // the instance's SKUs: found values beside the action's, the check reported as it turns
        PromoActionInstance instance = instance(mandatory, visit, JSONObject.NULL);
        // Values recorded in the check: ActionPrice 12.5 and ActionPriceCheck 11.9 appear as
        // "12.50 / 11.90". The discount shows as "15 % / ?" even though a DiscountRate is stored
        // on this row.
        PromoActionInstanceSku checkedOil = row(PromoActionInstanceSku.class, new JSONObject().put("Id", UUID.randomUUID())
                .put("PromoActionInstanceId", instance.getId()).put("PromoActionSkuId", oilRow.getId()).put("Status", "On shelf")
                .put("StatusCheck", false).put("ActionPrice", "12.5").put("ActionPriceCheck", "11.9").put("DiscountRate", "15"));
        // The filter pair has no instance SKU. Its row shows only the action's values, with no " /
        // " part, and its check is invisible.
        PromoActionInstanceSkuListAdapter adapter = new PromoActionInstanceSkuListAdapter(main, Arrays.asList(
                new PromoActionSkuPair(oilRow, checkedOil), new PromoActionSkuPair(filterRow, null)), PromoActionInstanceEditMode.EDIT);
        List<Object[]> reported = new ArrayList<>();
        // Each report records the row position and the new state in click order.
        adapter.setOnItemClickListener((sender, position, state) -> reported.add(new Object[] {position, state}));
        View oilView = adapter.getView(0, null, parent);
        assertEquals("12.50 / 11.90", ((TextView) oilView.findViewById(R.id.lblActionPrice)).getText().toString());
        assertEquals("15 % / ?", ((TextView) oilView.findViewById(R.id.lblDiscountRate)).getText().toString());
        assertEquals("On shelf", ((TextView) oilView.findViewById(R.id.lblStatus)).getText().toString());
        MultiStateCheckBox check = oilView.findViewById(R.id.chkCheck);
        // StatusCheck starts false. The first click reports true and the second reports false,
        // both at position 0.
        check.performClick();
        check.performClick();
        assertEquals(0, (int) (Integer) reported.get(0)[0]);
        assertEquals(true, reported.get(0)[1]);
        assertEquals(false, reported.get(1)[1]);
        View filterView = adapter.getView(1, null, parent);
        assertEquals(View.INVISIBLE, filterView.findViewById(R.id.chkCheck).getVisibility());
        assertEquals("Filters", ((TextView) filterView.findViewById(R.id.lblSkuName)).getText().toString());
        assertEquals("199.00", ((TextView) filterView.findViewById(R.id.lblActionPrice)).getText().toString());
        assertEquals("15 %", ((TextView) filterView.findViewById(R.id.lblDiscountRate)).getText().toString());

        // photos with delete, attachments by type
        Blob photo = new Blob(instance);
        photo.updateProperties("shelf.jpg", "u1.jpg", "Shelf", new Date(), UUID.randomUUID(), EntityState.Active,
                Blob.SyncState.Downloaded, 10, "image/jpeg", instance.getId(), "PromoActionInstance", null, Blob.BlobContentState.Exist);
        Blob leaflet = new Blob(instance);
        leaflet.updateProperties("leaflet.pdf", "u2.pdf", "Leaflet", new Date(), UUID.randomUUID(), EntityState.Active,
                Blob.SyncState.Downloaded, 10, "application/pdf", instance.getId(), "PromoActionInstance", null, Blob.BlobContentState.Exist);
        PromoActionInstancePhotoListAdapter photos = new PromoActionInstancePhotoListAdapter(main, Arrays.asList(leaflet, photo), false);
        assertEquals("shelf.jpg", ((TextView) photos.getView(1, null, parent).findViewById(R.id.lblName)).getText().toString());
        // With true as the third argument, the delete icon is GONE. The read-only visit above
        // shows the same result.
        assertEquals(View.GONE, new PromoActionInstancePhotoListAdapter(main, Arrays.asList(photo), true)
                .getView(0, null, parent).findViewById(R.id.imgDelete).getVisibility());
        // An attachment row hides its selection checkbox. For the "application/pdf" content type,
        // the icon is created from R.drawable.pdf.
        View attachment = new PromoActionAttachementListAdapter(main, Arrays.asList(leaflet)).getView(0, null, parent);
        assertEquals(View.GONE, attachment.findViewById(R.id.chbSelected).getVisibility());
        assertEquals(R.drawable.pdf, org.robolectric.Shadows.shadowOf(((ImageView) attachment.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
    }
}
