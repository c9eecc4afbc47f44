/*
 * Handles a broadcast carrying photo details and fills a Blob supplied by the listener. onReceive
 * reads an ObjectIdentification and a BlobShortParcelable from the intent extras and asks the
 * listener for the blob through getBlobForPhotoTaken. It then reports the result through
 * onPhotoTaken. Nothing is reported when no listener was given or the intent lacks the blob extra.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.utils.BlobShortParcelable;

import java.util.Date;

@Deprecated
public class PhotoDialogBroadcastReceiver extends BroadcastReceiver
{
    public static final String BROADCAST_ID = "cz.solmetro.sfa.PHOTO_DIALOG_RESULT";
    public static final String OBJECT_IDENTIFICATION = "cz.solmetro.sfa.BroadcastReceiver.OBJECT_IDENTIFICATION";
    public static final String BLOB_SHORT = "cz.solmetro.sfa.BroadcastReceiver.BLOB_SHORT";

    private Listener _parent;

    @Deprecated
    public PhotoDialogBroadcastReceiver(Listener parent)
    {
        _parent = parent;
    }

    @Deprecated
    public interface Listener
    {
        @Deprecated
        public void onPhotoTaken(ObjectIdentification objectIdentification, Blob blob);

        @Deprecated
        public Blob getBlobForPhotoTaken(ObjectIdentification objectIdentification);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Photo", "PhotoDialogBroadcastReceiver onReceive called");
        if (_parent == null)
        {
            return; // parent not found
        }

        ObjectIdentification objectIdentification = (ObjectIdentification) intent.getParcelableExtra(OBJECT_IDENTIFICATION);
        if(!intent.hasExtra(BLOB_SHORT))
        {
            return; // blob not found in Intent
        }
        BlobShortParcelable blobShort = (BlobShortParcelable) intent.getParcelableExtra(BLOB_SHORT);
        // The listener may return null, and then the photo is reported with no blob.
        Blob blob = _parent.getBlobForPhotoTaken(objectIdentification);
        if (blob == null)
        {
            // no blob to fill, report the photo without one
            _parent.onPhotoTaken(objectIdentification, null);
            return;
        }

        // Only a blob whose data state is NEW gets a type, Active state, the id from the extra and
        // a JPEG content type; an existing blob keeps its own values.
        if (blob.getDataState().equals(SfaEntity.DataState.NEW))
        {
            blob.setType(SfaApp.getInstance().getDao(BlobType.class).load(blobShort.blobTypeUid));
            blob.setState(EntityState.Active);
            blob.setId(blobShort.blobUid);
            blob.setContentType("image/jpeg");
        }

        // The subtype is overwritten every time, and a null subtype uid clears it.
        if (blobShort.blobSubTypeUid != null)
        {
            blob.setSubType(SfaApp.getInstance().getDao(BlobSubType.class).load(blobShort.blobSubTypeUid));
        }
        else
        {
            blob.setSubType(null);
        }

        blob.setDescription(blobShort.description);
        // The same filename serves as both the unique and the original name. The creation date is
        // the time of receipt, and the sync state is reset to New.
        blob.setUniqueName(blobShort.filename);
        blob.setOriginalName(blobShort.filename);
        blob.setDateCreated(new Date());
        blob.setSyncState(Blob.SyncState.New);

        _parent.onPhotoTaken(objectIdentification, blob);
    }

}
