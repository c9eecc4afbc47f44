/*
 * Shows the photos attached to one store-check record in a grid. The user can add photos by
 * camera, delete unsynced ones, and either send new photos for evaluation or hand them all to the
 * server. Evaluation results arrive in onSuccess and build up in _imageResults. Once results
 * exist, the fill button writes them into the record's SKUs and finishes with RESULT_OK.
 * updateControls reloads the active photos into a fresh adapter and toggles the buttons after
 * every change, so clicks, deletion, evaluation and upload all work on whatever that adapter
 * currently holds.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Size;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ActivityStoreCheckProcessingMode;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.dialogs.PhotoDialogBroadcastReceiver;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivityStoreCheckPhotoGridActivity extends FragmentActivityBase
        implements ConfirmationDialogFragment.Listener,
        ActivityStoreCheckEvaluationFromPhotoFragment.Listener {

    /**
     * Intent extra keys. The entity and activity ids are parsed as UUID strings on creation, and
     * the blob type id is parsed whenever a photo is taken.
     */
    public final static String EXTRA_ENTITY_ID             = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityId";
    public final static String EXTRA_ENTITY_SERVER_TYPE    = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.EntityServerType";
    public final static String EXTRA_TITLE                 = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.Title";
    public final static String EXTRA_BLOB_TYPE_ID          = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobTypeId";
    public final static String EXTRA_BLOB_SUB_TYPE_ID      = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.BlobSubTypeId";
    public final static String EXTRA_CAN_BE_SUB_TYPE_CHANGED = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.CanBeSubTypeChanged";
    public final static String EXTRA_READ_ONLY             = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ReadOnly";
    public final static String EXTRA_ACTIVITY_ID           = "cz.solmetro.sfa.ui.storecheck.StoreCheckPhotoGridActivity.ActivityId";


    /**
     * Request code for the system-camera path; PhotoActivity is started with request code 0, and
     * onActivityResult handles both codes.
     */
    private final static int TAKE_PHOTO_CODE = 19;


    @IView
    private LinearLayout pnlButtons;
    @IView
    private GridView gridView;
    @IView
    private TextView emptyView;
    @IView
    private FloatingActionButton fab;
    @IView
    private Button btnEvaluate;
    @IView
    private Button btnFill;
    @IView
    private Button btnLater;

    private boolean _readOnly;
    private UUID _entityId;
    private UUID _activityId;
    private PhotoDialogBroadcastReceiver _photoReceiver;

    /**
     * Null until the first successful evaluation. Whether it is null decides which of btnLater and
     * btnFill is shown and whether fillStoreCheck does anything.
     */
    private List<ActivityStoreCheckImageResult> _imageResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        if (!getIntent().hasExtra(EXTRA_ENTITY_ID))
            throw new IllegalArgumentException("Intent must contain EXTRA_ENTITY_ID");

        _entityId = UUID.fromString(getIntent().getStringExtra(EXTRA_ENTITY_ID));
        // A missing read-only flag defaults to true, which hides the add button and leaves
        // long-press deletion unset.
        _readOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY, true);
        _activityId = UUID.fromString((getIntent().getStringExtra(EXTRA_ACTIVITY_ID)));

        gridView.setOnItemClickListener((parent, view, position, id) ->
        {
            ActivityStoreCheckPhotoGridAdapter adapter = (ActivityStoreCheckPhotoGridAdapter) gridView.getAdapter();
            Blob blob = adapter.getItem(position);
            PresentationActivity.startPresentation(ActivityStoreCheckPhotoGridActivity.this, blob.getId(), 1);
        });

        // Deletion is offered only for photos still in New sync state. The grid position is passed
        // through the confirmation dialog and comes back in onPositiveClick.
        gridView.setOnItemLongClickListener(_readOnly ? null : (parent, view, position, id) -> {
            ActivityStoreCheckPhotoGridAdapter adapter = (ActivityStoreCheckPhotoGridAdapter) gridView.getAdapter();
            Blob blob = adapter.getItem(position);
            if (blob.getSyncState().equals(Blob.SyncState.New)) {
                ConfirmationDialogFragment.newDeleteRecordDialogInstance(null, null, position, null, getString(R.string.delete_confirmation))
                        .show(getSupportFragmentManager(), "delete_photo");
            }
            return true;
        });

        gridView.setEmptyView(emptyView);

        fab.setVisibility(_readOnly ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(view -> startPhotoActivity());

        btnEvaluate.setOnClickListener(v -> sendRequest());

        btnFill.setOnClickListener(v -> fillStoreCheck());

        btnLater.setOnClickListener(v -> processOnServer());

        // Must run before the empty check below, since it installs the adapter that getAdapter
        // reads.
        updateControls();

        // An empty grid that is not read-only opens the camera straight away.
        if (!_readOnly && gridView.getAdapter().getCount() == 0)
            fab.callOnClick();
    }

    private void sendRequest() {

        // Only photos in New sync state are sent. onSuccess moves evaluated photos to NeedsUpload,
        // so pressing again does not resend them.
        if (((ActivityStoreCheckPhotoGridAdapter)gridView.getAdapter()).getNewItems().size() > 0)
        {
            ActivityStoreCheckEvaluationFromPhotoFragment.newInstance( null,  ((ActivityStoreCheck)getDao(ActivityStoreCheck.class).load(_entityId)).getStoreCheckId(), ((ActivityStoreCheckPhotoGridAdapter)gridView.getAdapter()).getNewItems())
                    .show(getSupportFragmentManager(), "storeCheckEvaluationFromPhotoFragment");
        }
        else {
            ScreenUtils.showToast(this, "Žádné fotografie k vyhodnocení");
        }

    }
    private void fillStoreCheck() {
        // Does nothing until at least one evaluation has succeeded.
        if (_imageResults != null) {

            ActivityStoreCheck entity = getDao(ActivityStoreCheck.class).load(_entityId);

            // First pass: each SKU with no presence answer yet is marked absent, using the first
            // active shelf state whose isPresent is false when one exists.
            for (int i = 0; i < entity.getActivitySkus().getSize(); i++) {
                ActivitySku sku = entity.getActivitySkus().get(i);
                if (sku.getIsPresent() == null) {
                    ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
                    filter.state = EntityState.Active;
                    filter.isPresent = false;
                    List<ShelfStateType> shelfStates = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
                    if (shelfStates.size() > 0)
                        sku.setShelfState(shelfStates.get(0));

                    sku.setIsPresent(false);

                    sku.save();
                }
            }

            // Second pass runs after the first, so an SKU recognised in any photo ends up present
            // even if the first pass just marked it absent. Results for SKU ids not on this store
            // check are skipped.
            for (ActivityStoreCheckImageResult imageResult : _imageResults) {
                for (SkuInfoResult skuResult : imageResult.getSkuInfoResults()) {

                    ActivitySku sku = entity.getActivitySkus().getBySkuId(skuResult.getSkuId());
                    if (sku != null) {
                        ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
                        filter.state = EntityState.Active;
                        filter.isPresent = true;
                        List<ShelfStateType> shelfStates = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
                        if (shelfStates.size() > 0)
                            sku.setShelfState(shelfStates.get(0));

                        sku.setIsPresent(true);

                        // The stored price is overwritten only when the result carries one.
                        if (skuResult.getPrice() != null)
                            sku.setPriceCheck(skuResult.getPrice());

                        sku.save();
                    }
                }
            }

            entity.setProcessingMode(ActivityStoreCheckProcessingMode.AUTOMATICALLY_PROCESSED);

            entity.save();

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void processOnServer() {
        // Flags the record for server-side processing, calls requestUpload on every photo in the
        // grid (not only new ones), then leaves the screen.
        ActivityStoreCheck entity = getDao(ActivityStoreCheck.class).load(_entityId);
        entity.setProcessingMode(ActivityStoreCheckProcessingMode.PROCESS_ON_SERVER);
        entity.save();

        // Request upload of all photos to the server
        for (Blob blob : ((ActivityStoreCheckPhotoGridAdapter)gridView.getAdapter()).getItems())
        {
            blob.requestUpload();
            blob.save();
        }

        onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_store_check_photo_grid;
    }

    public void updateControls() {

        // The whole button panel shows only when the store check allows server-side photo
        // processing; inside it, btnLater and btnFill are never visible together.
        pnlButtons.setVisibility(((ActivityStoreCheck) getDao(ActivityStoreCheck.class).load(_entityId)).getStoreCheck().getServerSidePhotoProcessing() ? View.VISIBLE : View.GONE);
        btnLater.setVisibility(_imageResults != null ? View.GONE : View.VISIBLE);
        btnFill.setVisibility(_imageResults != null ? View.VISIBLE : View.GONE);
        btnFill.setEnabled(_imageResults != null);


        if (_entityId != null) {
            // A new adapter is built on each call, which is how the grid refreshes after deletes,
            // new photos and evaluations. Items are this record's active blobs, newest first.
            ActivityStoreCheckPhotoGridAdapter adapter = new ActivityStoreCheckPhotoGridAdapter(this);
            BlobFilter f = new BlobFilter();
            f.state = EntityState.Active;
            f.parentId = _entityId;
            f.sorting = BlobFilter.getSortingByCreatedDateDesc();
            adapter.setItems(getDao(Blob.class).getByFilter(f));
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialogFragment, UUID id, Integer position) {
        ActivityStoreCheckPhotoGridAdapter adapter = (ActivityStoreCheckPhotoGridAdapter) gridView.getAdapter();
        Blob blob = adapter.getItem(position);
        // Soft delete: the blob becomes Inactive and drops out on the reload below, because the
        // filter asks for Active.
        blob.setState(EntityState.Inactive);
        getDao(Blob.class).save(blob);
        updateControls();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialogFragment, UUID id, Integer position) {
    }

    private void startPhotoActivity() {

            ActivityStoreCheck storeCheck = getDao(ActivityStoreCheck.class).load(_entityId);

            ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);

            // With the permission to create photos from files, PhotoActivity does the capture;
            // otherwise the system camera writes to the fixed temp file and the result returns
            // under TAKE_PHOTO_CODE.
            boolean hasPermission = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, activitySfa.getAreaId());

        if(hasPermission)
        {

            ObjectIdentification objectIdentification = new ObjectIdentification.Builder().
                    setId(_entityId).
                    setTag(storeCheck.getServerType()).create();

            String title = getIntent().getStringExtra(EXTRA_TITLE);
            UUID blobTypeId = UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_TYPE_ID));
            UUID blobSubTypeId = getIntent().hasExtra(EXTRA_BLOB_SUB_TYPE_ID) ? UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_SUB_TYPE_ID)) : null;
            boolean canChangeSubType = getIntent().getBooleanExtra(EXTRA_CAN_BE_SUB_TYPE_CHANGED, false);

            // Unset store-check limits are passed as -1.
            int maxRes = storeCheck.getStoreCheck().getPhotoMaxResolution() == null ? -1 : storeCheck.getStoreCheck().getPhotoMaxResolution();
            int quality = storeCheck.getStoreCheck().getImageQuality() == null ? -1 : storeCheck.getStoreCheck().getImageQuality();

            startActivityForResult(PhotoActivity.createIntent(this, objectIdentification, blobTypeId, title, blobSubTypeId, canChangeSubType, hasPermission, activitySfa.getCustomer(), maxRes, quality), 0);
        }
        else

        {

            // Check camera permission
            if (!PermissionUtils.checkCameraPermission(this))
            {
                requestPermissions(new String[] {Manifest.permission.CAMERA},
                        PermissionUtils.PERMISSIONS_REQUEST_CAMERA);
                // Stops here after asking for permission, so the camera is not started in this
                // call.
                return;
            }

            CameraUtils.startPhotoActivity(this, getTempFile(), TAKE_PHOTO_CODE, -1);
        }
    }

    @Override
    public void onSuccess(ActivityStoreCheckEvaluationFromPhotoFragment dialogFragment, ActivityStoreCheckEvaluationFromPhotoResult result, long timeElapsed) {

        // Only state "S" counts as success. Results from repeated evaluations are appended, so
        // fillStoreCheck applies all of them.
        if (result.getState().equals("S"))
        {
            if (_imageResults == null)
                _imageResults = result.getImageResults();
            else
                _imageResults.addAll(result.getImageResults());

            for (ActivityStoreCheckImageResult imageResult : result.getImageResults()) {
                Blob blob = getDao(Blob.class).load(imageResult.getImageId());
                // Appends per-photo timing, with a newline only if a description already exists.
                // Example: timeElapsed 12000, processing time 4000, two images gives transfer
                // (12000-4000)/2/1000 = 4 s and evaluation 4000/2/1000 = 2 s, using truncating
                // integer division.
                blob.setDescription(blob.getDescription() + (blob.getDescription().isEmpty() ? "" : "\n") + "Vyhodnoceno při návštěvě. Čas přenosu: "
                        + ((timeElapsed - result.getProcessingTime()) / result.getImageResults().size() / 1000)
                        + " s + vyhodnocení: " + result.getProcessingTime() / result.getImageResults().size() / 1000 + " s");
                // NeedsUpload takes the photo out of getNewItems, turns its tile green and stops
                // long-press deletion for it.
                blob.setSyncState(Blob.SyncState.NeedsUpload);
                blob.save();
            }
            updateControls();
        }
        else
        {
            ScreenUtils.showToast(this, "Při vyhodnocení došlo k neúspěchu");
        }
    }

    @Override
    public void onFailure(ActivityStoreCheckEvaluationFromPhotoFragment dialogFragment, Object result)
    {
        // Only an Exception leads to the server-unavailable dialog; any other failure object is
        // ignored.
        if (result instanceof Exception) {
                InformationDialog.newInstance(null, "Server není dostupný.", getString(R.string.ok))
                        .show(getSupportFragmentManager(), "info");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from PhotoActivity only reloads the grid, whatever the result code.
        if (requestCode == 0)
        {
            updateControls();
        }
        if (requestCode == TAKE_PHOTO_CODE)
        {

            ActivityStoreCheck entity = getDao(ActivityStoreCheck.class).load(_entityId);

            // Helpers
            UUID blobId = UUID.randomUUID();
            String filename = filename(entity.getCustomer().getRecommendedFileName(), blobId);
            UUID blobTypeId = UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_TYPE_ID));

            int maxRes = entity.getStoreCheck().getPhotoMaxResolution() == null ? -1 : entity.getStoreCheck().getPhotoMaxResolution();
            int quality = entity.getStoreCheck().getImageQuality() == null ? -1 : entity.getStoreCheck().getImageQuality();

            // Resize and save
            File sourceFile = getTempFile();
            // The result code is not checked; whether the temp file exists decides if a photo was
            // taken.
            if (!sourceFile.exists())
                return;

            try {
                // A store-check maximum resolution bounds both sides as a square; otherwise the
                // app settings give width and height. An unset quality becomes 95.
                Size maxSize = maxRes > 0
                        ? new Size(maxRes, maxRes)
                        : new Size(Setting.getMaxPhotoWidthPx(), Setting.getMaxPhotoHeightPx());

                quality = quality < 0 ? 95 : quality;
                File destFile = new File(getFullFilenameString(blobTypeId, filename));
                FileUtils.copyImage(sourceFile, destFile, maxSize, quality);

            } catch (IOException e) {
                ScreenUtils.showToast(this, R.string.error_during_read_or_write_operation);
                return;
            }
            // Reached only after a successful copy; on an IOException the temp file stays and no
            // blob is created.
            sourceFile.delete();

            // Create blob record based on parent entity, override given parameters
            // and set default parameters (from parent)
            Blob entityBlob = new Blob(entity);
            // Type, state, id and content type are set only when the new Blob reports DataState
            // NEW. Names, an empty description, the current date and New sync state are always
            // set.
            if (entityBlob.getDataState().equals(SfaEntity.DataState.NEW)) {
                entityBlob.setType(SfaApp.getInstance().getDao(BlobType.class).load(blobTypeId));
                entityBlob.setState(EntityState.Active);
                entityBlob.setId(blobId);

                entityBlob.setContentType("image/jpeg");
            }
            entityBlob.setUniqueName(filename);
            entityBlob.setOriginalName(filename);
            entityBlob.setDescription("");
            entityBlob.setDateCreated(new Date());
            entityBlob.setSyncState(Blob.SyncState.New);
            entityBlob.save();

            updateControls();
        }

    }

    private File getTempFile() {
        // Fixed name on external storage, so each capture overwrites the previous temp file.
        return new File(Environment.getExternalStorageDirectory(), "Photo.jpg");
    }

    public String filename(String filename, UUID id) {
        // Strips accents and replaces special characters with underscores, then appends the blob
        // UUID and .jpg. This keeps names unique even when customers share a recommended file
        // name.
        String path = TextUtils.removeAccents(filename);
        path = TextUtils.replaceSpecialCharacters(path, "_", true, true);
        if (path.length() > 211) // leave room for '_', the UUID and the extension
            path = path.substring(0, 210);

        return path + "_" + id.toString() + ".jpg";
    }

    private String getFullFilenameString(UUID blobTypeId, String filename) {
        return Blob.getLocalPath(blobTypeId, filename);
    }

}
