/*
 * Builds presentation types, presentations, items and blobs straight into the app's DAOs, then
 * clicks through the launcher menu, the presentation list and PresentationActivity under
 * Robolectric. Each test gets a fresh external storage folder, so the @Before hook clears
 * FileProvider's cached roots and repoints the static Blob.picturePath there. The @After hook
 * clears the cache again. Clicks only record intents, so each next screen is built by hand from
 * the intent the previous one started. PresentationFilterAndListTest reuses the static builders.
 */
package cz.solmetro.sfa.ui.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A presentation clicked in the launcher's list pages through its active items with content
 * (image, video, a document page that opens the file through the FileProvider); a PDF blob goes
 * straight to a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationActivityTest {

    @Before
    public void filesOnThisTestsStorage() throws Exception {
        // SfaApp keeps its storage path statically; each test has a new storage folder
        forgetFileProviderRoots();
        // Blob.picturePath is static and would otherwise keep the folder set for an earlier test's
        // storage. Blob files are written under this test's storage plus limiGo/files.
        Blob.picturePath = new File(Environment.getExternalStorageDirectory(), "limiGo/files").getPath();
    }

    @After
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches the roots of this test's storage folder statically
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // With the map cleared, FileProvider computes its roots again from the current storage
        // folder at the next URI request.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Generic builder: newInstance needs an accessible no-argument constructor. updateFromJson
     * fills the fields, and the entity is saved through the DAO for its class and returned so
     * later rows can use its id.
     */
    public static <T extends cz.solmetro.amber.entities.SfaEntity> T row(Class<T> type, JSONObject json) throws Exception {
        T entity = type.newInstance();
        entity.updateFromJson(json);
        SfaApp.getInstance().getDao(type).save(entity);
        return entity;
    }

    public static Blob blob(Presentation parent, String name, String contentType, Bitmap image) throws Exception {
        // The id is set before updateProperties because the unique name is built from it, for
        // example the id, an underscore and "list.pdf".
        Blob blob = new Blob(parent);
        blob.setId(UUID.randomUUID());
        // Every blob claims a content length of 2048 whatever bytes are written, and is marked
        // Downloaded with content Exist. The filter test's expected 4096 is two of these.
        blob.updateProperties(name, blob.getId() + "_" + name, "", new Date(), UUID.randomUUID(), EntityState.Active,
                Blob.SyncState.Downloaded, 2048, contentType, parent.getId(), "Presentation", null, Blob.BlobContentState.Exist);
        try (FileOutputStream out = new FileOutputStream(blob.getLocalPath())) {
            // With a bitmap the file is a real PNG that an image page can decode. Otherwise three
            // bytes fill files that are never decoded, such as the PDF and the video.
            if (image != null) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[] {1, 2, 3});
            }
        }
        SfaApp.getInstance().getDao(Blob.class).save(blob);
        return blob;
    }

    /**
     * Type and state are single characters stored as strings. A null blob stores a JSON null
     * ContentBlobId, giving an item with no content.
     */
    public static PresentationItem item(Presentation p, int position, char type, Blob blob, char state) throws Exception {
        return row(PresentationItem.class, new JSONObject().put("Id", UUID.randomUUID()).put("PresentationId", p.getId())
                .put("Position", position).put("Type", String.valueOf(type)).put("State", String.valueOf(state))
                .put("ContentBlobId", blob == null ? JSONObject.NULL : blob.getId()));
    }

    public static Presentation presentation(String name, PresentationType type) throws Exception {
        return row(Presentation.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name)
                .put("TypeId", type.getId()).put("State", "A"));
    }

    public static PresentationType type(String name) throws Exception {
        return row(PresentationType.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "A"));
    }

    /**
     * Only the pager's attached child views are scanned, so a page appears here only once the
     * pager has created it. Returns null when no child is of the type.
     */
    private static <T extends View> T pageView(ViewPager pager, Class<T> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        return null;
    }

    /** The launcher's menu "Presentations": the list screen. */
    public static Activity presentationList(Activity main) {
        // The menu click only records the started intent. The list activity is then built from it,
        // as Robolectric does not launch it.
        shadowOf(main).clickMenuItem(R.id.menu_presentations);
        return Robolectric.buildActivity(PresentationListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    public static ListView rows(Activity list) {
        // The list is taken to be the first child of the activity's content frame.
        return (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Activity clickRow(Activity list, int position) {
        // A null view is passed, with the position doubling as the item id.
        rows(list).performItemClick(null, position, position);
        return Robolectric.buildActivity(PresentationActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void launcherListPagesThroughActiveItemsAndHandsDocumentsToViewers() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Presentation presentation = presentation("Oils", type("Products"));
        Presentation sheet = presentation("Sheet", type("Documents"));
        Blob pdf = blob(sheet, "list.pdf", "application/pdf", null);
        // The Sheet presentation gets one active PDF item. Oils gets an active image at 1, an
        // active video at 2, an inactive image at 0 and an active 'W' item with no blob at 4.
        item(sheet, 3, 'P', pdf, 'A');
        item(presentation, 1, 'I', blob(presentation, "oil.png", "image/png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)), 'A');
        Blob video = blob(presentation, "ad.mp4", "video/mp4", null);
        item(presentation, 2, 'V', video, 'A');
        item(presentation, 0, 'I', blob(presentation, "old.png", "image/png", null), 'I');
        item(presentation, 4, 'W', null, 'A');

        Activity list = presentationList(main);
        // Both presentations show as rows.
        assertEquals(2, rows(list).getCount());
        ViewPager pager = clickRow(list, 0).findViewById(R.id.pager);
        // Only the active image and video become pages. The inactive item and the item without
        // content are left out, so two pages.
        assertEquals(2, pager.getAdapter().getCount());

        PhotoView image = pageView(pager, PhotoView.class);
        // A width of 40 shows the page decoded the 40x20 PNG written for the item.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        pager.setCurrentItem(1);
        // Idling the main looper lets the pager create the second page before the video view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowVideoView player = shadowOf(pageView(pager, VideoView.class));
        assertEquals(video.getLocalPath(), player.getVideoPath());
        // The video page plays the blob's local path and has been started.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        Activity screen = clickRow(list, 1);
        // The second row opens Sheet, whose only page is the PDF item titled with the blob's
        // original name.
        View page = ((ViewPager) screen.findViewById(R.id.pager)).getChildAt(0);
        assertEquals("list.pdf", ((TextView) page.findViewById(R.id.lblTitle)).getText().toString());
        page.findViewById(R.id.imgPicture).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The view intent carries a content URI and a read grant, so the receiving app can open
        // the file through FileProvider.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // without an app for the file the page says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.imgPicture).performClick();
        assertEquals(screen.getString(R.string.application_not_found_error_message), ShadowToast.getTextOfLatestToast());

        // a PDF blob opens in a viewer at once when one is installed
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        // A viewer is registered with a filter for ACTION_VIEW, type application/pdf and the
        // default category, so the PDF view intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Given a blob id instead of a presentation id, the screen hands the file straight to the
        // viewer and finishes.
        PresentationActivity.startPresentation(main, pdf.getId(), 1);
        Activity blobScreen = Robolectric.buildActivity(PresentationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(blobScreen.isFinishing());
        Intent open = shadowOf(blobScreen).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The URI path is the file's path relative to external storage with an "external" first
        // segment. Removing that segment and resolving against the storage root must give the
        // blob's local path.
        assertEquals(pdf.getLocalPath(), new File(Environment.getExternalStorageDirectory(), open.getData().getPath().replaceFirst("^/external/", "")).getPath());
    }
}
