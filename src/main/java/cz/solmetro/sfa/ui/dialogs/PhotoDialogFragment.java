/*
 * Lets the user attach one image to a blob and set its category and comment. onCreateDialog reads
 * an object identification and a BlobShortParcelable from the arguments, gives the blob a new UUID
 * when it has none, and fills the controls. A camera shot lands in a fixed temporary file, and a
 * picked file is read from its resolved path. onActivityResult copies either image, scaled and
 * compressed using the current user's first org unit settings, to the blob's local path, which
 * getFullFilenameString builds from the blob type and file name. The preview and hasPhoto follow
 * that copy, and Apply reports a blob only once hasPhoto is true.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.filters.BlobSubTypeFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Size;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.UriToPath;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.utils.BlobShortParcelable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Dialog for taking or picking one photo for an object. On Apply the result goes out as a local
 * broadcast with action "cz.solmetro.sfa.PHOTO_DIALOG_RESULT" rather than through a listener
 * callback.
 */
public class PhotoDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener {

    /**
     * newInstance fills all four of these argument keys, and onCreateDialog and updateControls
     * read them back.
     */
    public static final String EXTRAS_TITLE = "cz.solmetro.sfa.ui.dialogs.PhotoDialogFragment.Title";
    public static final String EXTRAS_BLOB = "cz.solmetro.sfa.ui.dialogs.PhotoDialogFragment.Blob";
    public static final String EXTRAS_OBJECT_IDENTIFICATION = "cz.solmetro.sfa.ui.dialogs.PhotoDialogFragment.ObjectIdentification";
    public static final String EXTRAS_CAN_CREATE_FROM_FILE = "cz.solmetro.sfa.ui.dialogs.PhotoDialogFragment.CanCreateFromFile";
    /**
     * Request code for the file picker. The camera uses request code 0, and onActivityResult tells
     * the two apart by these values.
     */
    private static final int FILE_SELECT_CODE = 7;

    private TextView txtPhoto;
    private ImageView imgPhoto;
    private TextView lblTitle;
    private EditText txtComment;
    private Spinner cbxCategory;
    private TextView lblType;

    private ImageView addFromCamera;
    private ImageView addFromGalery;

    private ObjectIdentification _objectIdentification;
    /**
     * Read from the arguments in onCreateDialog. Its blobUid, blobTypeUid and filename decide
     * where the image file lives on disk.
     */
    private BlobShortParcelable _blobShort;

    private boolean _canCreateFromFile;

    private SimpleEntityAdapter<BlobSubType> _categoryAdapter;
    /**
     * Becomes true when a blob UID came in the arguments or when a camera or picked image was
     * copied. onClick sends the Apply broadcast only while it is true.
     */
    private boolean hasPhoto = false;

	/* STATIC CREATORS */

    public static PhotoDialogFragment newInstance(ObjectIdentification objectIdentification, BlobShortParcelable blob, String title, boolean canCreateFromFile) {
        Bundle args = new Bundle();
        args.putString(EXTRAS_TITLE, title);
        args.putParcelable(EXTRAS_BLOB, blob);
        args.putParcelable(EXTRAS_OBJECT_IDENTIFICATION, objectIdentification);
        args.putBoolean(EXTRAS_CAN_CREATE_FROM_FILE, canCreateFromFile);

        PhotoDialogFragment fragment = new PhotoDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Converts a full Blob into its short parcelable form. connectId is passed unchanged to
     * createFromBlob.
     */
    public static PhotoDialogFragment newInstance(ObjectIdentification objectIdentification, Blob blob, String title, boolean connectId, boolean canCreateFromFile) {
        BlobShortParcelable blobShort = BlobShortParcelable.createFromBlob(blob, connectId);
        return newInstance(objectIdentification, blobShort, title, canCreateFromFile);
    }

    public static PhotoDialogFragment newInstance(ObjectIdentification objectIdentification, UUID createSubType, String title, UUID updateSubType, boolean createOnly, boolean canCreateFromFile) {
        return newInstance(objectIdentification, createSubType, title, updateSubType, createOnly, canCreateFromFile, null);
    }

    public static PhotoDialogFragment newInstance(ObjectIdentification objectIdentification, UUID createSubType, String title, UUID updateSubType, boolean createOnly, boolean canCreateFromFile, Customer customer) {
        // Starts from an empty blob short. The customer, when given, only supplies the recommended
        // file name.
        return newInstance(objectIdentification, BlobShortParcelable.createEmpty(createSubType, updateSubType, createOnly, customer != null ? customer.getRecommendedFileName() : ""), title, canCreateFromFile);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        _objectIdentification = getArguments().getParcelable(EXTRAS_OBJECT_IDENTIFICATION);
        _blobShort = getArguments().getParcelable(EXTRAS_BLOB);
        // A missing UID means a new photo, so a random UUID is made for naming the file. A UID
        // that is already present is taken to mean a photo already exists.
        if (_blobShort.blobUid == null) {
            _blobShort.blobUid = UUID.randomUUID();
        } else {
            hasPhoto = true;
        }
        _canCreateFromFile = getArguments().getBoolean(EXTRAS_CAN_CREATE_FROM_FILE);
        View view = createView();
        findViews(view);

        // Categories must be loaded before updateControls, because it looks up the selected
        // subtype's position in _categoryAdapter.
        loadCategories();
        updateControls();

        //Events registration
        addFromCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        addFromGalery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Create intent to Show the Selector
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The picker opens in the folder from preferences and is limited to images. Its
                // result returns with FILE_SELECT_CODE.
                intent.setDataAndType(Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()), "image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(intent, FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
                }
            }
        });
        addFromGalery.setVisibility(_canCreateFromFile ? View.VISIBLE : View.GONE);

        //Building of dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Both buttons go to this fragment's onClick, which tells them apart by its which
        // argument.
        builder.setPositiveButton(getString(R.string.apply), this);
        builder.setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    /**
     * Reszing dialog window
     */
    @Override
    public void onResume() {
        Dialog dlg = getDialog();
        if (dlg != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: a 1080x1920 phone gets a 1080x1728 window, and a tablet with the same
            // screen gets 972x1728.
            int newWidth = Math.round(dm.widthPixels * (TabletUtils.isTablet(getActivity()) ? 0.9f : 1.0f));
            int newHeight = Math.round(dm.heightPixels * 0.9f);
            dlg.getWindow().setLayout(newWidth, newHeight);
        }

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera shot or pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        //Permission checking
        if (!PermissionUtils.checkWriteExternalPermission(this.getActivity())) {
            this.getActivity().requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionUtils.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return;
        }

        // Request code 0 is the one takePhoto passes to CameraUtils.startPhotoActivity.
        if (requestCode == 0) {
            File tempfile = getTempFile();
            // No temp file means the camera wrote nothing, so the dialog stays as it was.
            if (!tempfile.exists()) {
                return;
            }
            try {
                // The image is copied to the blob's local path. The first org unit in
                // AreasForCurrentUser gives the max resolution, used for both sides of the
                // bounding size, and the compression.
                FileUtils.copyImage(tempfile, new File(getFullFilenameString()), new Size(OrgUnitSettings.getPhotoMaxResolution(((OrgUnit) new ListOf<>(new AreasForCurrentUser()).get(0)).getId()), OrgUnitSettings.getPhotoMaxResolution(((OrgUnit) new ListOf<>(new AreasForCurrentUser()).get(0)).getId())), OrgUnitSettings.getPhotoCompression(((OrgUnit) new ListOf<>(new AreasForCurrentUser()).get(0)).getId()));
            } catch (IOException e) {
                // After a failed copy the temp file is kept and hasPhoto is left unchanged.
                return;
            }
            // The temp file is removed only after a successful copy, which frees the fixed
            // Photo.jpg name for the next shot.
            tempfile.delete();
            refreshPhotoView();
            hasPhoto = true;
        } else if (requestCode == FILE_SELECT_CODE) {
            try {
                Uri fromUri = data.getData();

                // The content URI is resolved to a file path. A null path means it could not be
                // mapped to a file, and the user sees a load error.
                String fileFromFilePath = UriToPath.getPath(getActivity(), fromUri);
                if (fileFromFilePath == null) {
                    LogMessage.logWarning("Unknown URI: " + fromUri.toString());
                    ScreenUtils.showToast(getActivity(), R.string.file_load_error);
                    return;
                } else {
                    // The picked image is copied with the same size and compression rules as a
                    // camera shot.
                    FileUtils.copyImage(new File(fileFromFilePath), new File(getFullFilenameString()), new Size(OrgUnitSettings.getPhotoMaxResolution(((OrgUnit) new ListOf<>(new AreasForCurrentUser()).get(0)).getId()), OrgUnitSettings.getPhotoMaxResolution(((OrgUnit) new ListOf<>(new AreasForCurrentUser()).get(0)).getId())), OrgUnitSettings.getPhotoCompression(((OrgUnit) new ListOf<>(new AreasForCurrentUser()).get(0)).getId()));
                }
            } catch (Exception e) {
                // Any failure is logged and shown as a load error, and hasPhoto is not changed.
                // This includes a null data intent, whose getData call throws.
                LogMessage.logException(e);
                ScreenUtils.showToast(getActivity(), R.string.file_load_error);
                return;
            }
            refreshPhotoView();
            hasPhoto = true;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Without a photo, Apply closes the dialog and sends nothing.
            if (hasPhoto) {
                // A fresh object is sent. From the dialog it gets only the UID, type, chosen
                // subtype, file name and comment.
                BlobShortParcelable newBlob = new BlobShortParcelable();
                newBlob.blobUid = _blobShort.blobUid;
                newBlob.blobTypeUid = _blobShort.blobTypeUid;
                // The spinner holds a single null item when there are no categories, and the
                // subtype is then left unset.
                if (cbxCategory.getSelectedItem() != null) {
                    newBlob.blobSubTypeUid = ((BlobSubType) cbxCategory.getSelectedItem()).getId();
                }
                // This is the same name the image was stored under, so together with the blob type
                // the receiver can locate the file.
                newBlob.filename = getFilenameString();
                newBlob.description = txtComment.getText().toString();
                Intent broadcastIntent = new Intent("cz.solmetro.sfa.PHOTO_DIALOG_RESULT");
                broadcastIntent.putExtra("cz.solmetro.sfa.BroadcastReceiver.OBJECT_IDENTIFICATION", _objectIdentification);
                broadcastIntent.putExtra("cz.solmetro.sfa.BroadcastReceiver.BLOB_SHORT", newBlob);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Cancel uses the same action but carries no BLOB_SHORT extra, which is how a receiver
            // can tell it from Apply.
            Intent broadcastIntent = new Intent("cz.solmetro.sfa.PHOTO_DIALOG_RESULT");
            broadcastIntent.putExtra("cz.solmetro.sfa.BroadcastReceiver.OBJECT_IDENTIFICATION", _objectIdentification);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
        }
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.take_photo_fragment, null);
    }

    private void findViews(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        txtComment = (EditText) view.findViewById(R.id.comment);
        imgPhoto = (ImageView) view.findViewById(R.id.photo);
        txtPhoto = (TextView) view.findViewById(R.id.txtPhoto);
        cbxCategory = (Spinner) view.findViewById(R.id.category);
        lblType = (TextView) view.findViewById(R.id.lblType);
        addFromCamera = (ImageView) view.findViewById(R.id.add_photo_from_camera);
        addFromGalery = (ImageView) view.findViewById(R.id.add_photo_from_gallery);
    }

    private void loadCategories() {

        // An unknown type leaves the type label empty and leads to the fixed-subtype branch below.
        BlobType blobType = SfaApp.getInstance().getDao(BlobType.class).load(_blobShort.blobTypeUid);
        lblType.setText(blobType  == null ? "" : blobType.getName());

        List<BlobSubType> categories;
        // If the subtype can be changed and the blob type is known, all active subtypes of this
        // blob type are offered. Otherwise only the current subtype is offered, or nothing.
        if (_blobShort.canBeSubTypeChanged && blobType != null) {
            //aplikace defaultniho filtru (aktivni kategorie)
            BlobSubTypeFilter filter = new BlobSubTypeFilter();
            filter.state = EntityState.Active;
            filter.blobTypeId = blobType.getId();
            categories = SfaApp.getInstance().getDao(BlobSubType.class).getByFilter(filter);
        } else {
            categories = new ArrayList<>();
            if (_blobShort.blobSubTypeUid != null) {
                categories.add(SfaApp.getInstance().getDao(BlobSubType.class).load(_blobShort.blobSubTypeUid));
            }
        }
        // An empty list gets one null entry, shown with the not_assigned text. The spinner is
        // disabled so no category can be chosen.
        if (categories.size() == 0) {
            categories.add(0, null);
            cbxCategory.setEnabled(false);
        }
        _categoryAdapter = Utils.createSimpleEntityAdapter(getActivity(), categories, new DefaultNameFormatter(R.string.not_assigned));
        cbxCategory.setAdapter(_categoryAdapter);
    }

    private void updateControls() {
        // Falls back to the photo_shoot string when the title argument is missing or null.
        lblTitle.setText(getArguments().getString(EXTRAS_TITLE, getString(R.string.photo_shoot)));
        txtComment.setText(_blobShort.description);
        if (_blobShort.blobSubTypeUid != null) {
            BlobSubType selected = SfaApp.getInstance().getDao(BlobSubType.class).load(_blobShort.blobSubTypeUid);
            // The stored subtype is selected by its position in the adapter built just before by
            // loadCategories.
            cbxCategory.setSelection(_categoryAdapter.getPosition(selected, true));
        }
        refreshPhotoView();
    }

    private void refreshPhotoView() {
        // The preview shows whatever file exists at the blob's local path. An image stored earlier
        // for this blob appears as soon as the dialog opens.
        File file = new File(getFullFilenameString());
        if (!file.exists()) {
            imgPhoto.setImageResource(android.R.color.transparent);
            txtPhoto.setVisibility(View.VISIBLE);
        } else {
            Bitmap bitmap = null;
            try {

                // The image is decoded at full size. A failure or out-of-memory error leaves
                // bitmap null, and the image view is then cleared.
                bitmap = BitmapFactory.decodeFile(getFullFilenameString());

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
                ScreenUtils.showToast(getActivity(), "OutOfMemoryError - Failed to load image data");
            }

            imgPhoto.setImageBitmap(bitmap);
            txtPhoto.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Camera caller
     */
    private void takePhoto() {

        //Permission checking
        if (!PermissionUtils.checkCameraPermission(this.getActivity())) {
            // Without camera permission the request goes through the activity, and no camera is
            // started on this click.
            this.getActivity().requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    PermissionUtils.PERMISSIONS_REQUEST_CAMERA);
            return;
        }

        File tempfile = getTempFile();
        // The camera writes into the temp file. onActivityResult picks it up under request code 0.
        CameraUtils.startPhotoActivity(PhotoDialogFragment.this, tempfile, 0, -1);

    }

    private File getTempFile() {
        // Fixed name in the external storage root, shared by every camera shot from this dialog.
        return new File(Environment.getExternalStorageDirectory(), "Photo.jpg");
    }

    private String getFilenameString() {
        if (_blobShort.filename == null) {
            // Example: UID u gives "Photo" + u + ".jpg". An explicit filename wins over this
            // pattern.
            return "Photo" + _blobShort.blobUid.toString() + ".jpg";
        } else {
            return _blobShort.filename;
        }
    }

    private String getFullFilenameString() {
        // The local file location is built from the blob type and the file name the receiver gets.
        return Blob.getLocalPath(_blobShort.blobTypeUid, getFilenameString());
    }


}
