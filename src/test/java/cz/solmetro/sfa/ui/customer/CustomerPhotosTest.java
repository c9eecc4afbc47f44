/*
 * A single Robolectric scenario covers the whole customer files screen. It seeds an attachment
 * blob type, a photo type, the customer Alfa with one email contact, a photo of Alfa, and an
 * attachment of an unrelated customer. It then attaches CustomerPhotosFragment for Alfa and drives
 * it through the FAB file pick, opening a row, checking two rows, emailing them to the contact,
 * and deleting them. waitFor bridges every asynchronous adapter reload, and dialog reads the
 * confirmation dialogs the fragment adds by tag.
 */
package cz.solmetro.sfa.ui.customer;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.photos.ShareBlobsTest;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The customer's photos and attachments are listed; a picked file becomes an attachment, a
 * row opens PresentationActivity, the checked photo and attachment are sent to the chosen
 * contact and then deleted (inactive, files removed).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPhotosTest {

    /**
     * Tries up to 200 times with 20 ms pauses (about 4 seconds), idling the main looper each
     * round. It then asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idles first so a dialog fragment just shown is committed before it is looked up by tag. The
     * cast targets the appcompat AlertDialog.
     */
    private static AlertDialog dialog(MainActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void listsAddsViewsSendsAndDeletesTheCustomersFiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareBlobsTest.useTheAppsStorage();
        // The picked file's content type is resolved from its extension, which gives "image/png"
        // only after this mapping is registered.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        row(BlobType.class, "{Id:'" + CatalogContainer.BlobTypes.CUSTOMER_ATTACHMENT_TYPE + "',Name:'Attachment',State:'A'}");
        UUID photoType = row(BlobType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Shop photo',State:'A'}").getId();
        Customer alfa = customer("Alfa", CatalogContainer.AutomaxCustomerRelation.CUSTOMER, 'A', null, null);
        // The only contact, and the only one with an email, so it is row 0 of the contact dialog
        // and the sole recipient.
        row(CustomerContact.class, new JSONObject().put("Id", UUID.randomUUID()).put("FirstName", "Anna").put("LastName", "Nova")
                .put("Phone", "").put("Fax", "").put("Cellular", "").put("Email", "anna@alfa.cz").put("Comment", "")
                .put("TypeId", UUID.randomUUID()).put("State", "A").put("CustomerId", alfa.getId()).put("BirthDate", JSONObject.NULL)
                .put("ExternalCode", "").put("Title", "").put("JobFunction", "").put("IsImported", false).toString());
        Blob photo = ShareBlobsTest.blob(photoType, alfa.getId(), "shop.jpg", "image/jpeg", "jpeg");
        // This attachment belongs to a random customer id and must not appear in Alfa's list.
        ShareBlobsTest.blob(CatalogContainer.BlobTypes.CUSTOMER_ATTACHMENT_TYPE, UUID.randomUUID(), "other.pdf", "application/pdf", "x");

        CustomerPhotosFragment fragment = new CustomerPhotosFragment();
        Bundle args = new Bundle();
        args.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", alfa.getId());
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getListView();
        // Four rows: the photo at position 1 and a NEW_ATTACHMENT row at position 3; the unrelated
        // customer's file is not among them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        CustomerPhotosAdapter adapter = (CustomerPhotosAdapter) list.getAdapter();
        assertEquals(photo, adapter.getItemBlob(1));
        assertEquals(CustomerPhotosAdapter.ItemType.NEW_ATTACHMENT, adapter.getItem(3).getType());

        fragment.requireView().findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        // The file name contains a space, and the file is copied from a real PNG drawable, so its
        // name and bytes can be checked after import.
        File picked = new File(Environment.getExternalStorageDirectory(), "Download/price list.png");
        picked.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/drawable-xhdpi/ic_plus.png"), picked.toPath());
        // Returning the chooser result with the file Uri makes the fragment copy the file into a
        // new attachment blob.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> adapter.getCount() == 5);
        Blob offer = adapter.getItemBlob(3);
        assertEquals("price list.png", offer.getOriginalName());
        assertEquals("image/png", offer.getContentType());
        assertEquals(Blob.SyncState.New, offer.getSyncState());
        // Bytes 1 to 3 of a PNG file's signature read "PNG", which shows the stored local copy
        // holds the picked image.
        assertEquals("PNG", new String(Files.readAllBytes(Paths.get(offer.getLocalPath())), 1, 3, StandardCharsets.US_ASCII));

        // Position 1, the photo, opens PresentationActivity with the photo's id as the
        // presentation extra.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(photo.getId(), view.getSerializableExtra(PresentationActivity.EXTRA_PRESENTATION_ID));

        // Clearing the queue makes the next started activity the email chooser, not the earlier
        // presentation.
        shadowOf(activity).clearNextStartedActivities();
        View send = fragment.requireView().findViewById(R.id.btnSendEmail);
        // The send button stays invisible until at least one row is checked.
        assertEquals(View.INVISIBLE, send.getVisibility());
        ((CheckBox) adapter.getView(1, null, list).findViewById(R.id.chbSelected)).setChecked(true);
        ((CheckBox) adapter.getView(3, null, list).findViewById(R.id.chbSelected)).setChecked(true);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        AlertDialog contacts = dialog(activity, "contact_dialog");
        contacts.getListView().performItemClick(contacts.getListView().getAdapter().getView(0, null, contacts.getListView()), 0, 0);
        contacts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser, so the actual mail intent is inside its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"anna@alfa.cz"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Streams follow list order: the photo at row 1, then the new attachment at row 3.
        assertEquals("shop.jpg", files.get(0).getLastPathSegment());
        assertEquals("price list.png", files.get(1).getLastPathSegment());

        fragment.requireView().findViewById(R.id.btnDeletePhotos).performClick();
        dialog(activity, "delete_photo").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting both checked files shrinks the list from 5 rows to 3.
        waitFor(() -> adapter.getCount() == 3);
        // The attachment row is kept but marked Inactive. The local files of both deleted blobs
        // are removed from storage.
        assertEquals(EntityState.Inactive, SfaApp.getInstance().getDao(Blob.class).load(offer.getId()).getState());
        assertFalse(new File(offer.getLocalPath()).exists());
        assertFalse(new File(photo.getLocalPath()).exists());
    }
}
