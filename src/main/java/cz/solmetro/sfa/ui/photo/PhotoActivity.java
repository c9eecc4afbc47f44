package cz.solmetro.sfa.ui.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.Size;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Setting;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.UUID;

/**
 * Takes a photo for an entity (by camera, or from a file when allowed), resizes it and saves it as
 * the entity's new blob; RESULT_OK when a blob was saved.
 */
public class PhotoActivity extends AppCompatActivity {

    private static final String EXTRA_OBJECT = "cz.solmetro.sfa.ui.photo.PhotoActivity.Object";
    private static final String EXTRA_BLOB_TYPE_ID = "cz.solmetro.sfa.ui.photo.PhotoActivity.BlobTypeId";
    private static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.photo.PhotoActivity.Title";
    private static final String EXTRA_BLOB_SUB_TYPE_ID = "cz.solmetro.sfa.ui.photo.PhotoActivity.BlobSubTypeId";
    private static final String EXTRA_CAN_CHANGE_SUB_TYPE = "cz.solmetro.sfa.ui.photo.PhotoActivity.CanChangeSubType";
    private static final String EXTRA_FROM_FILE = "cz.solmetro.sfa.ui.photo.PhotoActivity.FromFile";
    private static final String EXTRA_FILE_NAME = "cz.solmetro.sfa.ui.photo.PhotoActivity.FileName";
    private static final String EXTRA_MAX_RESOLUTION = "cz.solmetro.sfa.ui.photo.PhotoActivity.MaxResolution";
    private static final String EXTRA_QUALITY = "cz.solmetro.sfa.ui.photo.PhotoActivity.Quality";
    static final int CAMERA_CODE = 1;
    static final int FILE_CODE = 2;

    public static Intent createIntent(Context context, ObjectIdentification object, UUID blobTypeId, String title, UUID blobSubTypeId,
                                      boolean canChangeSubType, boolean canCreateFromFile, Customer customer, int maxResolution, int quality) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_OBJECT, object);
        intent.putExtra(EXTRA_BLOB_TYPE_ID, blobTypeId.toString());
        intent.putExtra(EXTRA_TITLE, title);
        if (blobSubTypeId != null)
            intent.putExtra(EXTRA_BLOB_SUB_TYPE_ID, blobSubTypeId.toString());
        intent.putExtra(EXTRA_CAN_CHANGE_SUB_TYPE, canChangeSubType);
        intent.putExtra(EXTRA_FROM_FILE, canCreateFromFile);
        intent.putExtra(EXTRA_FILE_NAME, customer != null ? customer.getRecommendedFileName() : "photo");
        intent.putExtra(EXTRA_MAX_RESOLUTION, maxResolution);
        intent.putExtra(EXTRA_QUALITY, quality);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        if (!getIntent().getBooleanExtra(EXTRA_FROM_FILE, false)) {
            takePhoto();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setItems(new CharSequence[]{getString(R.string.photo_from_camera), getString(R.string.photo_from_file)},
                        (d, which) -> { if (which == 0) takePhoto(); else pickFile(); })
                .setOnCancelListener(d -> finish())
                .show();
    }

    private void takePhoto() {
        if (!PermissionUtils.checkCameraPermission(this)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PermissionUtils.PERMISSIONS_REQUEST_CAMERA);
            finish();
            return;
        }
        CameraUtils.startPhotoActivity(this, getTempFile(), CAMERA_CODE, CameraUtils.NO_OBJECT);
    }

    private void pickFile() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), FILE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File source = getTempFile();
        try {
            if (resultCode != Activity.RESULT_OK)
                return;
            if (requestCode == FILE_CODE) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (source.exists() && savePhoto(source))
                setResult(Activity.RESULT_OK);
        } catch (Exception e) {
            cz.solmetro.amber.entities.LogMessage.logException(e);
        } finally {
            source.delete();
            finish();
        }
    }

    /** Copies the photo, within the size and quality limits, to a new blob of the entity. */
    private boolean savePhoto(File source) throws Exception {
        ObjectIdentification object = getIntent().getParcelableExtra(EXTRA_OBJECT);
        SfaEntity parent = Application.getInstance().getDao(object.getTag()).load(object.getId());
        UUID blobTypeId = UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_TYPE_ID));
        UUID blobId = UUID.randomUUID();
        String fileName = TextUtils.replaceSpecialCharacters(TextUtils.removeAccents(getIntent().getStringExtra(EXTRA_FILE_NAME)), "_", true, true)
                + "_" + blobId + ".jpg";
        int maxRes = getIntent().getIntExtra(EXTRA_MAX_RESOLUTION, -1);
        int quality = getIntent().getIntExtra(EXTRA_QUALITY, -1);
        Size maxSize = maxRes > 0 ? new Size(maxRes, maxRes) : new Size(Setting.getMaxPhotoWidthPx(), Setting.getMaxPhotoHeightPx());
        FileUtils.copyImage(source, new File(Blob.getLocalPath(blobTypeId, fileName)), maxSize, quality < 0 ? 95 : quality);

        Blob blob = new Blob(parent);
        blob.setId(blobId);
        blob.setType(Application.getInstance().getDao(BlobType.class).load(blobTypeId));
        String subTypeId = getIntent().getStringExtra(EXTRA_BLOB_SUB_TYPE_ID);
        blob.setSubType(subTypeId == null ? null : Application.getInstance().getDao(BlobSubType.class).load(UUID.fromString(subTypeId)));
        blob.setState(EntityState.Active);
        blob.setContentType("image/jpeg");
        blob.setUniqueName(fileName);
        blob.setOriginalName(fileName);
        blob.setDescription("");
        blob.setDateCreated(new Date());
        blob.setSyncState(Blob.SyncState.New);
        blob.save();
        return true;
    }

    private File getTempFile() {
        return new File(Environment.getExternalStorageDirectory(), "PhotoActivity.jpg");
    }
}
