package cz.solmetro.sfa.utils;

import android.os.Parcel;
import android.os.Parcelable;

import cz.solmetro.amber.entities.Blob;

import java.util.UUID;

/**
 * The few values of a photo blob that the photo dialog edits and sends back: ids, file name,
 * description and whether its subtype may be chosen.
 */
public class BlobShortParcelable implements Parcelable {
    public UUID blobUid;
    public UUID blobTypeUid;
    public UUID blobSubTypeUid;
    public String filename;
    public String description;
    public boolean canBeSubTypeChanged;
    public String recommendedFileName;

    public BlobShortParcelable() {
    }

    /**
     * The blob's values; without connectId the id is left out, so the dialog makes a new photo.
     */
    public static BlobShortParcelable createFromBlob(Blob blob, boolean connectId) {
        BlobShortParcelable result = new BlobShortParcelable();
        result.blobUid = connectId ? blob.getId() : null;
        result.blobTypeUid = blob.getTypeId();
        result.blobSubTypeUid = blob.getSubTypeId();
        result.filename = connectId ? blob.getUniqueName() : null;
        result.description = blob.getDescription();
        result.canBeSubTypeChanged = true;
        return result;
    }

    /**
     * A new photo of the type, with the subtype preselected; createOnly keeps the subtype fixed.
     */
    public static BlobShortParcelable createEmpty(UUID typeId, UUID subTypeId, boolean createOnly, String recommendedFileName) {
        BlobShortParcelable result = new BlobShortParcelable();
        result.blobTypeUid = typeId;
        result.blobSubTypeUid = subTypeId;
        result.canBeSubTypeChanged = !createOnly;
        result.recommendedFileName = recommendedFileName;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(blobUid);
        dest.writeSerializable(blobTypeUid);
        dest.writeSerializable(blobSubTypeUid);
        dest.writeString(filename);
        dest.writeString(description);
        dest.writeInt(canBeSubTypeChanged ? 1 : 0);
        dest.writeString(recommendedFileName);
    }

    public static final Creator<BlobShortParcelable> CREATOR = new Creator<BlobShortParcelable>() {
        @Override
        public BlobShortParcelable createFromParcel(Parcel in) {
            BlobShortParcelable result = new BlobShortParcelable();
            result.blobUid = (UUID) in.readSerializable();
            result.blobTypeUid = (UUID) in.readSerializable();
            result.blobSubTypeUid = (UUID) in.readSerializable();
            result.filename = in.readString();
            result.description = in.readString();
            result.canBeSubTypeChanged = in.readInt() == 1;
            result.recommendedFileName = in.readString();
            return result;
        }

        @Override
        public BlobShortParcelable[] newArray(int size) {
            return new BlobShortParcelable[size];
        }
    };
}
