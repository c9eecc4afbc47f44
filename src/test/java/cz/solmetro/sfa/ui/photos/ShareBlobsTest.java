/*
 * Shares checked blobs through CheckedShareBlobs against a Robolectric MainActivity. Blob rows are
 * built with the shared row helper, and their local files are written directly. In the test,
 * useTheAppsStorage runs after the activity is built and before any blob is made, so the files
 * land under the storage root that FileProvider resolves. A blob without a file is shared first,
 * then two blobs with files. The checks cover the started chooser, the wrapped send intent and the
 * copy left under Blob.picturePath.
 */
package cz.solmetro.sfa.ui.photos;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The checked blobs are copied under their original names and offered by a message/rfc822
 * chooser with FileProvider URIs, recipients and the configured subject; a missing file is
 * reported by a toast and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBlobsTest {

    /**
     * SfaApp.PUBLIC_STORAGE_PATH is fixed when the sandbox first loads SfaApp, while each test gets
     * its own external storage and FileProvider caches its roots: point both at the app's storage.
     */
    public static void useTheAppsStorage() throws Exception {
        // Two getParentFile calls climb from the public storage path to the folder used as
        // external storage. mkdirs makes sure that folder exists before ShadowEnvironment points
        // at it.
        File root = new File(SfaApp.PUBLIC_STORAGE_PATH).getParentFile().getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // The private static sCache is read by reflection and cleared, so the next FileProvider
        // URI request rebuilds its roots from the new external storage folder instead of keeping
        // another test's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A blob of a customer whose local file holds the text.
     */
    public static Blob blob(UUID type, UUID parent, String name, String contentType, String text) throws Exception {
        // The row is given in the JSON form that row parses. Its unique name is the original name,
        // an underscore and the random id, and its parent type is a customer.
        UUID id = UUID.randomUUID();
        Blob blob = row(Blob.class, new JSONObject().put("Id", id).put("OriginalName", name).put("UniqueName", name + "_" + id)
                .put("Description", "").put("DateCreated", "/Date(1700000000000)/").put("TypeId", type).put("State", "A")
                .put("ContentLength", text == null ? 0 : text.length()).put("ContentType", contentType).put("ParentId", parent)
                .put("ParentType", "SFA;Customer").put("SubTypeId", JSONObject.NULL).put("ContentState", "E").toString());
        // A null text writes no local file and records ContentLength 0, which sets up the
        // missing-file case. Otherwise the text is written as UTF-8 to the blob's local path.
        if (text != null) {
            Files.write(new File(blob.getLocalPath()).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return blob;
    }

    @Test
    public void offersCopiesOfTheFilesByEmailAndReportsAMissingFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        useTheAppsStorage();
        Blob lost = blob(UUID.randomUUID(), UUID.randomUUID(), "lost.pdf", "application/pdf", null);
        // Empty recipients and one fileless blob: the command must start no activity and leave the
        // unknown_error string as the latest toast.
        new CheckedShareBlobs(() -> activity, Collections.emptyList(), Collections.singletonList(lost)).execute(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(cz.solmetro.amber.R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        // A SettingCore with code DefaultEmailSubjectMobile supplies the text expected later in
        // EXTRA_SUBJECT.
        row(SettingCore.class, "{Id:'" + UUID.randomUUID() + "',Code:'DefaultEmailSubjectMobile',Value:'Files for you'}");
        Blob offer = blob(UUID.randomUUID(), UUID.randomUUID(), "offer.pdf", "application/pdf", "offer");
        Blob photo = blob(UUID.randomUUID(), UUID.randomUUID(), "shop.jpg", "image/jpeg", "jpeg");

        new CheckedShareBlobs(() -> activity, Arrays.asList("anna@shop.cz", "bob@shop.cz"), Arrays.asList(offer, photo)).execute(null);

        // The chooser carries the real send intent in EXTRA_INTENT, so the checks unwrap it before
        // testing action, type, recipients and subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"anna@shop.cz", "bob@shop.cz"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Files for you", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Each stream URI uses the app's FileProvider authority and ends in the blob's original
        // name, in the order the blobs were passed: offer first, photo second.
        assertEquals("cz.solmetro.limigo_automaxoil.fileprovider", uris.get(0).getAuthority());
        assertEquals("offer.pdf", uris.get(0).getLastPathSegment());
        // The copy sits in a folder named by the blob id under Blob.picturePath and keeps the
        // original name. Its bytes must equal the text written for the blob.
        File copy = new File(Blob.picturePath + File.separator + offer.getId(), "offer.pdf");
        assertEquals("offer", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        assertEquals("shop.jpg", uris.get(1).getLastPathSegment());
    }
}
