/*
 * Shows each dialog fragment in MainActivity with a Host fragment as its target, and reads what
 * the dialogs report back from Host.results. setUp builds the activity, sets up blob storage
 * through ShareBlobsTest.useTheAppsStorage, and adds Host without a view under tag 'host'. show
 * displays a dialog under tag 'dialog' and idles the looper, so its views exist before buttons and
 * fields are looked up. The photo test registers a PhotoDialogBroadcastReceiver built around Host
 * with the local broadcast manager, and the finished blob reaches results after the main looper is
 * idled.
 */
package cz.solmetro.sfa.ui.photos;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.dialogs.NumberPickerFragment;
import cz.solmetro.sfa.ui.dialogs.PhotoDialogBroadcastReceiver;
import cz.solmetro.sfa.ui.dialogs.PhotoDialogFragment;
import cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo dialog takes a photo through the camera (FileProvider) or offers the gallery and
 * sends the result by local broadcast to a PhotoDialogBroadcastReceiver, and the photo is viewed;
 * the number picker checks
 * its range; the text dialog asks for a required text.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Implements all three listener interfaces and appends each callback to results in call order.
     * It adds the picked number, 'cancel' for any negative click, 'tag:text' for a text, or the
     * taken Blob.
     */
    public static final class Host extends Fragment implements NumberPickerFragment.Listener, SimpleTextFragment.Listener, PhotoDialogBroadcastReceiver.Listener {
        final List<Object> results = new ArrayList<>();
        /**
         * getBlobForPhotoTaken builds each new Blob from this parent, so it is set before a photo
         * is confirmed.
         */
        OrgUnit parent;

        @Override public void onPositiveClick(UUID id, Integer position, Integer number) { results.add(number); }
        @Override public void onNegativeClick(UUID id, Integer position) { results.add("cancel"); }
        @Override public void onPositiveClick(SimpleTextFragment sender, ObjectIdentification identification, String text) { results.add(identification.getTag() + ":" + text); }
        @Override public void onNegativeClick(SimpleTextFragment sender, ObjectIdentification identification) { results.add("cancel"); }
        @Override public void onPhotoTaken(ObjectIdentification identification, Blob blob) { results.add(blob); }
        @Override public Blob getBlobForPhotoTaken(ObjectIdentification identification) { return new Blob(parent); }
    }

    private MainActivity activity;
    private Host host;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareBlobsTest.useTheAppsStorage();
        host = new Host();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
    }

    /**
     * The shown dialogs are platform AlertDialogs, which the cast relies on. The returned dialog
     * gives direct access to its buttons and fields.
     */
    private AlertDialog show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void takesAPhotoWithTheCameraAndBroadcastsIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.parent = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Area',IsForCurrentUser:true,State:'A'}");
        BlobType type = row(BlobType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Shop photo',State:'A'}");
        BlobSubType front = row(BlobSubType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Front',State:'A',TypeId:'" + type.getId() + "'}");
        // This subtype belongs to another type and must stay out of the category spinner, which
        // then holds only Front.
        row(BlobSubType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Other type',State:'A',TypeId:'" + UUID.randomUUID() + "'}");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new PhotoDialogBroadcastReceiver(host), new IntentFilter(PhotoDialogBroadcastReceiver.BROADCAST_ID));

        // The dialog gets the type, with Front as the preselected subtype, so the spinner's single
        // entry is selected.
        AlertDialog dialog = show(PhotoDialogFragment.newInstance(new ObjectIdentification.Builder().setTag("shop").create(), type.getId(), "Shop", front.getId(), false, true, null));
        Spinner category = dialog.findViewById(R.id.category);
        assertEquals(1, category.getCount());
        assertEquals(front, category.getSelectedItem());
        // The gallery button only starts a GET_CONTENT request for openable images; the test sends
        // no result back for it.
        dialog.findViewById(R.id.add_photo_from_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        assertTrue(gallery.hasCategory(Intent.CATEGORY_OPENABLE));

        dialog.findViewById(R.id.add_photo_from_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write to a FileProvider Uri whose last segment is Photo.jpg.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cz.solmetro.limigo_automaxoil.fileprovider", output.getAuthority());
        assertEquals("Photo.jpg", output.getLastPathSegment());
        // A 40 × 30 JPEG is written to Photo.jpg in external storage, the file checked below,
        // before an OK result with no data is delivered.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Photo.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((EditText) dialog.findViewById(R.id.comment)).setText("Entrance");
        // Confirming with a comment makes the dialog report a Blob, which lands in Host.results
        // once the looper is idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Blob blob = (Blob) host.results.get(0);
        assertEquals(type.getId(), blob.getTypeId());
        assertEquals(front.getId(), blob.getSubTypeId());
        assertEquals("Entrance", blob.getDescription());
        // The stored name embeds the blob id, so each photo gets its own name even though the
        // camera always writes Photo.jpg.
        assertEquals("Photo" + blob.getId() + ".jpg", blob.getUniqueName());
        assertEquals(Blob.SyncState.New, blob.getSyncState());
        assertTrue(new File(blob.getLocalPath()).exists());
        // The photo now lies at the blob's local path and Photo.jpg in external storage is gone.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Photo.jpg").exists());

        // The view dialog is given only the blob's id, so the blob is saved to the DAO first.
        SfaApp.getInstance().getDao(Blob.class).save(blob);
        AlertDialog view = show(PhotoViewDialogFragment.newInstance(host, blob.getId()));
        ImageView image = view.findViewById(R.id.imgPhoto);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Clicking the image closes the viewer.
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isShowing());
    }

    @Test
    public void theNumberPickerChecksItsRange() throws Exception {
        // The error text shows this picker's range is 5 to 10. 11 is above it, so only a toast
        // follows.
        AlertDialog dialog = show(NumberPickerFragment.newInstance(host, null, 3, "Count", null, null, 5, 10));
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(R.id.number_picker)).getChildAt(1);
        input.setText("11");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.number_range_error, "5", "10"), ShadowToast.getTextOfLatestToast());
        // An empty field gives the required-value toast, and the dialog stays open.
        input.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.required_value), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // 10 is accepted, so the upper bound is inclusive; the number is reported and the dialog
        // closes.
        input.setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(10, host.results.get(0));
        assertFalse(dialog.isShowing());

        // With no upper bound, 4 gets the minimum-only message and nothing is reported, leaving
        // one entry in results.
        dialog = show(NumberPickerFragment.newInstance(host, null, null, "Count", null, null, 5, null));
        input = (EditText) ((ViewGroup) dialog.findViewById(R.id.number_picker)).getChildAt(1);
        input.setText("4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.number_range_minimum_error, "5"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.results.size());
    }

    @Test
    public void theTextDialogRequiresAText() throws Exception {
        AlertDialog dialog = show(SimpleTextFragment.newInstance(host, new ObjectIdentification.Builder().setTag("note").create(), "Note", "Text", false, true, null));
        EditText text = dialog.findViewById(R.id.text);
        // Whitespace alone counts as no text: the field shows the required-value error and nothing
        // is reported.
        text.setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.required_value), text.getError());
        // Passes only if no callback has run.
        assertNull(host.results.isEmpty() ? null : host.results.get(0));
        text.setText("Call back");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result puts the identification's tag in front of the typed text.
        assertEquals("note:Call back", host.results.get(0));
    }
}
