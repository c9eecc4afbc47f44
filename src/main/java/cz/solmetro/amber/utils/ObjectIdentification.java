/*
 * An immutable pair of an id and a tag that can travel in a Bundle or Intent as a Parcelable.
 * Instances come only from the Builder or from CREATOR. writeToParcel and createFromParcel must
 * keep the same field order, the id first and then the tag.
 */
package cz.solmetro.amber.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Names an object a dialog works for: its id and a tag (such as its server type).
 */
public final class ObjectIdentification implements Parcelable {
    private final UUID id;
    private final String tag;

    private ObjectIdentification(UUID id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public UUID getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The UUID is written as a Serializable; a null id or tag is written as null and read back
        // as null.
        dest.writeSerializable(id);
        dest.writeString(tag);
    }

    public static final Creator<ObjectIdentification> CREATOR = new Creator<ObjectIdentification>() {
        @Override
        public ObjectIdentification createFromParcel(Parcel source) {
            // Reads the fields in the order they were written, the id first and then the tag.
            return new ObjectIdentification((UUID) source.readSerializable(), source.readString());
        }

        @Override
        public ObjectIdentification[] newArray(int size) {
            return new ObjectIdentification[size];
        }
    };

    public static final class Builder {
        private UUID id;
        private String tag;

        public Builder setId(UUID id) {
            this.id = id;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Fields that were never set stay null, and the builder can be used again after create.
         */
        public ObjectIdentification create() {
            return new ObjectIdentification(id, tag);
        }
    }
}
