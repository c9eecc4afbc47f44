/*
 * Runs PhotoDialogFragment as a screen of its own and reports whether a photo was saved.
 * createIntent puts the arguments into extras as strings and flags. onCreate registers the
 * broadcast receiver, watches the fragment manager and shows the dialog once. The receiver, with
 * this activity as its listener, asks getBlobForPhotoTaken for a blob and hands it to
 * onPhotoTaken, which saves it and finishes with RESULT_OK. The receiver is unregistered in
 * onDestroy.
 */
package cz.solmetro.sfa.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.dialogs.PhotoDialogBroadcastReceiver;
import cz.solmetro.sfa.ui.dialogs.PhotoDialogFragment;

import java.util.UUID;

/**
 * Takes or picks a photo for an entity through PhotoDialogFragment and saves it as the entity's new
 * blob; RESULT_OK when a blob was saved. Any other close of the dialog ends it without a photo.
 */
public class PhotoActivity extends AppCompatActivity implements PhotoDialogBroadcastReceiver.Listener {

    /**
     * Extra keys; the UUIDs travel as strings and are parsed back in onCreate.
     */
    private static final String EXTRA_OBJECT = "cz.solmetro.sfa.ui.photo.PhotoActivity.Object";
    private static final String EXTRA_BLOB_TYPE_ID = "cz.solmetro.sfa.ui.photo.PhotoActivity.BlobTypeId";
    private static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.photo.PhotoActivity.Title";
    private static final String EXTRA_BLOB_SUB_TYPE_ID = "cz.solmetro.sfa.ui.photo.PhotoActivity.BlobSubTypeId";
    private static final String EXTRA_CAN_CHANGE_SUB_TYPE = "cz.solmetro.sfa.ui.photo.PhotoActivity.CanChangeSubType";
    private static final String EXTRA_FROM_FILE = "cz.solmetro.sfa.ui.photo.PhotoActivity.FromFile";
    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final PhotoDialogBroadcastReceiver _receiver = new PhotoDialogBroadcastReceiver(this);

    /** The dialog names and scales the photo itself (the area's OrgUnitSettings): customer, resolution and quality go unused. */
    public static Intent createIntent(Context context, ObjectIdentification object, UUID blobTypeId, String title, UUID blobSubTypeId,
                                      boolean canChangeSubType, boolean canCreateFromFile, Customer customer, int maxResolution, int quality) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_OBJECT, object);
        // The blob type is required: a null id fails here, and onCreate parses this extra without
        // a null check.
        intent.putExtra(EXTRA_BLOB_TYPE_ID, blobTypeId.toString());
        intent.putExtra(EXTRA_TITLE, title);
        // Left out when null, so the missing extra reads back as null in onCreate.
        if (blobSubTypeId != null)
            intent.putExtra(EXTRA_BLOB_SUB_TYPE_ID, blobSubTypeId.toString());
        intent.putExtra(EXTRA_CAN_CHANGE_SUB_TYPE, canChangeSubType);
        intent.putExtra(EXTRA_FROM_FILE, canCreateFromFile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(_receiver, new IntentFilter(PhotoDialogBroadcastReceiver.BROADCAST_ID));
        // Cancel (or back) reaches no listener of the receiver: the dialog's close ends the activity.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // A rotation destroys and rebuilds the dialog, and finishing then would end the
                // activity, so only a real close finishes it. The false argument limits the watch
                // to fragments held directly by this manager.
                if (!isChangingConfigurations())
                    finish();
            }
        }, false);
        // On recreation the manager restores the dialog itself, so showing it again would open a
        // second one.
        if (savedInstanceState != null)
            return;
        String subTypeId = getIntent().getStringExtra(EXTRA_BLOB_SUB_TYPE_ID);
        PhotoDialogFragment.newInstance(getIntent().getParcelableExtra(EXTRA_OBJECT), UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_TYPE_ID)),
                getIntent().getStringExtra(EXTRA_TITLE), subTypeId == null ? null : UUID.fromString(subTypeId),
                !getIntent().getBooleanExtra(EXTRA_CAN_CHANGE_SUB_TYPE, false), getIntent().getBooleanExtra(EXTRA_FROM_FILE, false))
                .show(getSupportFragmentManager(), "photo");
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_receiver);
        super.onDestroy();
    }

    @Override
    public Blob getBlobForPhotoTaken(ObjectIdentification object) {
        // The blob's parent is the entity that the DAO for the object's tag loads by the object's
        // id.
        return new Blob(Application.getInstance().getDao(object.getTag()).load(object.getId()));
    }

    @Override
    public void onPhotoTaken(ObjectIdentification object, Blob blob) {
        // The blob is saved before the result is set, so RESULT_OK follows only a completed save.
        blob.save();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
