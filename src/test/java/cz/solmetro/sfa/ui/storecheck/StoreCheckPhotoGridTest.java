/*
 * Robolectric tests of the store-check photo grid, reached from a visit's options menu. setUp
 * starts a local SyncServer, points the custom server instance at it and saves the records a visit
 * needs: user, area, customer, visit, a store check with three SKUs, two shelf states and the
 * photo blob type. openGrid, photoThroughDialog and openGridAndTakePhoto walk the grid, the photo
 * dialog and the camera or gallery, with shelf drawing the JPEG that stands in for the taken
 * picture. The tests then check evaluation and filling of SKUs, read-only visits, deferring photos
 * to the server and a stopped server; tearDown stops the server. Native graphics mode makes the
 * bitmaps really drawn and encoded.
 */
package cz.solmetro.sfa.ui.storecheck;

import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.PermissionAssignment;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckProcessingMode;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import syncserver.SyncServer;

/**
 * From the app's start: the visit's menu opens the photos of its store check; they are taken (through
 * the photo dialog, with PHOTO_CREATE_FROM_FILE), shown, evaluated by the recognizer (through the sync
 * server stand-in) and fill the SKUs; or left to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreCheckPhotoGridTest {
    /**
     * SKU ids of the visit's three activity SKUs; the filled results below expect red and blue
     * present and yellow missing.
     */
    private static final String RED = "6f1c2a10-0000-4000-8000-000000000501", BLUE = "6f1c2a10-0000-4000-8000-000000000502",
            YELLOW = "6f1c2a10-0000-4000-8000-000000000503";
    /**
     * The test's server, stopped in tearDown and, in one test, earlier on purpose.
     */
    private SyncServer server;
    private Activity launcher;
    private ActivityStoreCheck check;
    private UUID activityId;
    private User user;
    /**
     * Set by openGrid; the visit and the grid's starting intent are needed later to hand the
     * grid's result back to the visit.
     */
    private RealizationActivity visit;
    private Intent gridIntent;
    /**
     * Shelf states whose ids the filled SKUs are checked against: present for on shelf, absent for
     * missing.
     */
    private ShelfStateType onShelf, missing;

    @Before
    public void setUp() throws Exception {
        new cz.solmetro.sfa.ui.presentation.PresentationActivityTest().forgetFileProviderRoots();
        // Port 0 lets the server choose a free port, which the selected custom instance's URL then
        // uses.
        server = new SyncServer(0, Paths.get("stubs/syncserver/data"), Files.createTempDirectory("syncserver"));
        // The launcher serves as the context for building the visit's realization intent.
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Photos are stored under the limiGo/files folder of external storage.
        Blob.picturePath = new File(Environment.getExternalStorageDirectory(), "limiGo/files").getPath();
        SfaPreferences.setUsername("agent");
        SfaPreferences.setPassword("agent123");
        Application app = Application.getInstance();
        ServerSelection selection = app.get(ServerSelection.Source.class).apply(app);
        for (ServerInstance instance : selection.getInstances())
            if (instance instanceof CustomServerInstance) {
                ((CustomServerInstance) instance).setUrl("http://127.0.0.1:" + server.port());
                selection.setSelected(instance);
            }
        user = row(User.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}"));
        OrgUnit area = row(OrgUnit.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}"));
        Customer customer = row(Customer.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',Name:'Autoservis Černý',State:'A',AreaId:'" + area.getId() + "'}"));
        activityId = UUID.randomUUID();
        row(ActivitySfa.class, new JSONObject("{Id:'" + activityId + "',CustomerId:'" + customer.getId() + "',AreaId:'" + area.getId() + "',State:'S'}"));
        // The store check's name "Oils" is what the photo dialog shows as its title.
        StoreCheck storeCheck = row(StoreCheck.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',Name:'Oils',State:'A',ServerSidePhotoProcessing:true,PhotoMaxResolution:64}"));
        check = row(ActivityStoreCheck.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',ActivityId:'" + activityId + "',CustomerId:'" + customer.getId() + "',StoreCheckId:'" + storeCheck.getId() + "'}"));
        for (String sku : new String[]{RED, BLUE, YELLOW})
            row(ActivitySku.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',ActivityStoreCheckId:'" + check.getId() + "',SkuId:'" + sku + "'}"));
        onShelf = row(ShelfStateType.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',Name:'On shelf',State:'A',IsPresent:true}"));
        missing = row(ShelfStateType.class, new JSONObject("{Id:'" + UUID.randomUUID() + "',Name:'Missing',State:'A',IsPresent:false}"));
        row(BlobType.class, new JSONObject("{Id:'" + CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT + "',Name:'Visit photo',State:'A'}"));
        // Camera and storage permissions are granted so the photo flows are not stopped by
        // permission requests.
        shadowOf(SfaApp.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The visit's menu offers its store check and opens the grid. */
    private ActivityStoreCheckPhotoGridActivity openGrid() {
        visit = Robolectric.buildActivity(RealizationActivity.class, ActivityUtils.createActivityRealizationIntent(launcher,
                SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId))).setup().get();
        assertNotNull(shadowOf(visit).getOptionsMenu().findItem(R.id.menu_store_check_photos));
        shadowOf(visit).clickMenuItem(R.id.menu_store_check_photos);
        gridIntent = shadowOf(visit).getNextStartedActivity();
        ActivityStoreCheckPhotoGridActivity grid = Robolectric.buildActivity(ActivityStoreCheckPhotoGridActivity.class, gridIntent).setup().get();
        // The add-photo button is hidden for read-only visits and visible otherwise.
        assertEquals(visit.getIsReadOnly() ? android.view.View.GONE : android.view.View.VISIBLE, grid.findViewById(R.id.fab).getVisibility());
        return grid;
    }

    /** A red and blue shelf. */
    private static File shelf(File file) throws Exception {
        // A 200 by 100 picture: the whole canvas is filled red, then clipping to x 100 to 200
        // limits the blue fill to the right half.
        Bitmap shelf = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shelf);
        canvas.drawColor(Color.rgb(0xD0, 0x20, 0x20));
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.rgb(0x20, 0x40, 0xC0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 95, the same kind of file a camera would leave.
            shelf.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Opens the grid, whose empty grid asks the camera for a photo; the camera "takes" the shelf. */
    private ActivityStoreCheckPhotoGridActivity openGridAndTakePhoto() throws Exception {
        ActivityStoreCheckPhotoGridActivity grid = openGrid();
        // An empty grid launches the camera at once with ACTION_IMAGE_CAPTURE.
        Intent camera = shadowOf(grid).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The shelf is written to Photo.jpg, where the camera's output is expected; the result
        // then carries no data intent.
        shelf(new File(Environment.getExternalStorageDirectory(), "Photo.jpg"));
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        return grid;
    }

    /** The grid's PhotoActivity: the dialog takes (camera), picks (gallery) the shelf and applies, or is cancelled (0). */
    private void photoThroughDialog(ActivityStoreCheckPhotoGridActivity grid, int button) throws Exception {
        Intent intent = shadowOf(grid).getNextStartedActivity();
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        PhotoActivity photo = controller.get();
        // Idling lets the dialog fragment's transaction commit, so the fragment tagged "photo" can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("photo")).getDialog();
        assertEquals("Oils", ((TextView) dialog.findViewById(R.id.lblTitle)).getText().toString());
        // Button 0 cancels through the negative button; any other value is the id of the dialog's
        // camera or gallery button.
        if (button == 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            dialog.findViewById(button).performClick();
            Intent started = shadowOf(photo).getNextStartedActivity();
            // The camera case writes Photo.jpg and returns no data; the gallery case returns a
            // file Uri to shelf.jpg.
            File file = shelf(new File(Environment.getExternalStorageDirectory(), button == R.id.add_photo_from_camera ? "Photo.jpg" : "shelf.jpg"));
            shadowOf(photo).receiveResult(started, Activity.RESULT_OK, button == R.id.add_photo_from_camera ? null : new Intent().setData(Uri.fromFile(file)));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
        assertEquals(button == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(photo).getResultCode());
        // The photo activity is torn down before its result reaches the grid, as happens when a
        // real activity returns.
        controller.pause().stop().destroy();
        // The same intent the grid started is handed back, so the grid matches the result to its
        // request.
        shadowOf(grid).receiveResult(intent, shadowOf(photo).getResultCode(), null);
    }

    @Test
    public void photosAreTakenThroughTheDialogShownEvaluatedAndFillTheSkus() throws Exception {
        // Granting PHOTO_CREATE_FROM_FILE to the user is what lets the dialog offer the gallery
        // button.
        row(PermissionAssignment.class, new JSONObject().put("Id", UUID.randomUUID()).put("UserId", user.getId())
                .put("PermissionId", CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE));
        ActivityStoreCheckPhotoGridActivity grid = openGrid();
        // The visit's first fragment is kept so the test can check that filling replaces it.
        Fragment step = visit.getSupportFragmentManager().getFragments().get(0);
        photoThroughDialog(grid, R.id.add_photo_from_camera);
        grid.findViewById(R.id.fab).performClick();
        photoThroughDialog(grid, R.id.add_photo_from_gallery);
        grid.findViewById(R.id.fab).performClick();
        // The cancelled third dialog adds no photo, leaving two in the grid.
        photoThroughDialog(grid, 0);
        GridView photos = grid.findViewById(R.id.gridView);
        assertEquals(2, photos.getAdapter().getCount());
        Blob photo = (Blob) photos.getAdapter().getItem(0);
        assertEquals(Blob.SyncState.New, photo.getSyncState());
        assertEquals(CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT, photo.getTypeId());
        assertTrue(new File(photo.getLocalPath()).exists());

        shadowOf(photos).performItemClick(0);
        Intent shown = shadowOf(grid).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), shown.getComponent().getClassName());

        grid.findViewById(R.id.btnEvaluate).performClick();
        // Polls every 20 ms for up to 30 seconds, idling the main looper until the server's
        // evaluation makes the fill button visible.
        for (long end = System.currentTimeMillis() + 30000; grid.findViewById(R.id.btnFill).getVisibility() != android.view.View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        Blob evaluated = SfaApp.getInstance().getDao(Blob.class).load(photo.getId());
        // After evaluation the photo moves from New to NeedsUpload and gets a description.
        assertEquals(Blob.SyncState.NeedsUpload, evaluated.getSyncState());
        assertTrue(evaluated.getDescription(), evaluated.getDescription().startsWith("Vyhodnoceno při návštěvě"));

        grid.findViewById(R.id.btnFill).performClick();
        assertTrue(grid.isFinishing());
        // The grid's result code goes back to the visit with the grid's intent, which makes the
        // visit replace its first fragment.
        shadowOf(visit).receiveResult(gridIntent, shadowOf(grid).getResultCode(), null);
        assertNotSame(step, visit.getSupportFragmentManager().getFragments().get(0));
        ActivityStoreCheck stored = SfaApp.getInstance().getDao(ActivityStoreCheck.class).load(check.getId());
        assertEquals(ActivityStoreCheckProcessingMode.AUTOMATICALLY_PROCESSED, stored.getProcessingMode());
        ActivitySku red = stored.getActivitySkus().getBySkuId(UUID.fromString(RED));
        assertEquals(Boolean.TRUE, red.getIsPresent());
        assertEquals(onShelf.getId(), red.getShelfStateId());
        // Red gets a checked price of 189.9 from the evaluation; yellow, being missing, gets none.
        assertEquals(189.9, red.getPriceCheck().doubleValue(), 0.001);
        assertEquals(Boolean.TRUE, stored.getActivitySkus().getBySkuId(UUID.fromString(BLUE)).getIsPresent());
        ActivitySku yellow = stored.getActivitySkus().getBySkuId(UUID.fromString(YELLOW));
        assertEquals(Boolean.FALSE, yellow.getIsPresent());
        assertEquals(missing.getId(), yellow.getShelfStateId());
        assertNull(yellow.getPriceCheck());
    }

    @Test
    public void readOnlyVisitsEmptyGridTakesNoPhoto() throws Exception {
        // Finishing the realization for today makes the visit read-only, so its empty grid must
        // not start the camera.
        SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId).finishRealization(UserDayInfoProxy.getOrCreate(SfaDate.getToday()));
        assertNull(shadowOf(openGrid()).getNextStartedActivity());
    }

    @Test
    public void laterLeavesThePhotosToTheServer() throws Exception {
        ActivityStoreCheckPhotoGridActivity grid = openGridAndTakePhoto();
        grid.findViewById(R.id.btnLater).performClick();
        assertEquals(ActivityStoreCheckProcessingMode.PROCESS_ON_SERVER,
                SfaApp.getInstance().getDao(ActivityStoreCheck.class).load(check.getId()).getProcessingMode());
        Blob photo = (Blob) ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getItem(0);
        // The name is built from the customer's name with accents removed and spaces turned to
        // underscores: "Autoservis Černý" gives "Autoservis_Cerny_".
        assertTrue(photo.getOriginalName(), photo.getOriginalName().startsWith("Autoservis_Cerny_"));
        // The stored photo remains marked as changed, so it is still pending synchronization.
        assertTrue(SfaApp.getInstance().getDao(Blob.class).load(photo.getId()).isChanged());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void unreachableRecognizerKeepsThePhotosNew() throws Exception {
        ActivityStoreCheckPhotoGridActivity grid = openGridAndTakePhoto();
        // Stopping the server first makes the evaluation request fail.
        server.stop();
        grid.findViewById(R.id.btnEvaluate).performClick();
        // Polls for up to 30 seconds until the grid shows its information dialog under the tag
        // "info".
        for (long end = System.currentTimeMillis() + 30000; grid.getSupportFragmentManager().findFragmentByTag("info") == null
                && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getSupportFragmentManager().findFragmentByTag("info") instanceof cz.solmetro.sfa.ui.dialogs.InformationDialog);
        Blob photo = (Blob) ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getItem(0);
        // A failed evaluation leaves the photo New and the fill button hidden.
        assertEquals(Blob.SyncState.New, SfaApp.getInstance().getDao(Blob.class).load(photo.getId()).getSyncState());
        assertEquals(android.view.View.GONE, grid.findViewById(R.id.btnFill).getVisibility());
    }
}
