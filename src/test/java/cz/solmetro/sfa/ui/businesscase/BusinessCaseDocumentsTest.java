/*
 * Takes a document through the case editor. A file written to external storage is handed to the
 * editor as a picker result and stored as a Blob under the case. It is then listed on the third
 * tab and removed through its row's delete action and the confirmation dialog. The fixture
 * supplies the case, and ShareBlobsTest points file storage at the app's own directories before
 * any blob is written.
 */
package cz.solmetro.sfa.ui.businesscase;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picked file becomes a document of the case (copied to the blob's local path), shows in
 * the documents tab and is deleted softly from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCaseDocumentsTest {

    @Test
    public void addsListsAndSoftDeletesADocument() throws Exception {
        BusinessCaseFixture data = new BusinessCaseFixture();
        cz.solmetro.sfa.ui.photos.ShareBlobsTest.useTheAppsStorage();
        // A blob type row exists before the file is attached; its fixed ID is used as it stands.
        row(BlobType.class, "{Id:'1854eb64-41a8-4412-955c-3714602c99f5',Name:'Attachment',State:'A'}");
        BusinessCase bc = data.businessCase("Fleet", SfaDate.getToday());
        // The picked file holds only a few bytes. The test checks that the copy exists, not what
        // it contains.
        File picked = new File(android.os.Environment.getExternalStorageDirectory(), "offer.pdf");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("%PDF-1.4".getBytes());
        }
        BusinessCaseEditActivity activity = Robolectric.buildActivity(BusinessCaseEditActivity.class,
                new BusinessCaseEditActivity.ActivityIntent(RuntimeEnvironment.getApplication(), bc.getId()).asIntent()).setup().get();
        BusinessCaseFixture.idle();

        // Hands the editor a picker result directly: request code 44, RESULT_OK and the file's
        // URI. The handler stores one Blob with the case as parent and the file's name as original
        // name, and a file exists at the blob's local path.
        activity.onActivityResult(44, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<Blob> blobs = SfaApp.getInstance().getDao(Blob.class).getByFilter(new cz.solmetro.amber.dao.queryclauses.IClause[0]);
        assertEquals(1, blobs.size());
        Blob blob = blobs.get(0);
        assertEquals(bc.getId(), blob.getParentId());
        assertEquals("offer.pdf", blob.getOriginalName());
        assertTrue(new File(blob.getLocalPath()).exists());

        TabLayout tabs = BusinessCaseFixture.find(activity.getWindow().getDecorView(), TabLayout.class, null);
        // Tab index 2 is expected to be the documents tab; its list holds the one blob.
        tabs.getTabAt(2).select();
        BusinessCaseFixture.idle();
        ListView list = BusinessCaseFixture.find(activity.getWindow().getDecorView(), ListView.class, null);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row shows a Delete action, which is found by its text among the list's
        // visible views. It opens the dialog tagged ConfirmationDialog, whose positive button
        // performs the delete.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BusinessCaseFixture.idle();
        BusinessCaseFixture.find(list, TextView.class, activity.getString(R.string.delete)).performClick();
        BusinessCaseFixture.idle();
        DialogFragment confirmation = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        ((AlertDialog) confirmation.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BusinessCaseFixture.idle();

        // After the DAO cache is cleared the blob still loads, now in state Inactive, so the
        // delete is soft. The list adapter drops it and has zero rows.
        SfaApp.getInstance().getDao(Blob.class).clearCache();
        assertEquals(EntityState.Inactive, SfaApp.getInstance().getDao(Blob.class).load(blob.getId()).getState());
        assertEquals(0, list.getAdapter().getCount());
    }
}
