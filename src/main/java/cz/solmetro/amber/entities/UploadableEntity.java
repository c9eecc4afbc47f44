package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.properties.IEntityProperty;

import flexjson.JSON;

import java.sql.SQLException;
import java.util.Objects;

/**
 * An entity that is uploaded to the server after a change. A setter passes the old and the new
 * value to requestUpload, which marks the row changed when they differ.
 */
public abstract class UploadableEntity extends SfaEntity implements IJsonProvider {
    private static final long serialVersionUID = 1L;

    public static class Fields extends SfaEntity.Fields {
        public static final String IS_CHANGED = "is_changed";
    }

    @DatabaseField(columnName = Fields.IS_CHANGED)
    private boolean _isChanged;

    @DatabaseField(columnName = Fields.ROW_IS_ALLOWED)
    private boolean _rowIsAllowed = true;

    @DatabaseField(columnName = Fields.ROW_FULL_CONTENT_LOADED)
    private boolean _rowFullContentLoaded = true;

    @JSON(include = false)
    public boolean isChanged() {
        return _isChanged;
    }

    public void requestUpload() {
        _isChanged = true;
    }

    public void requestUpload(Object oldValue, Object newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            _isChanged = true;
            triggerChange(oldValue, newValue);
        }
    }

    public void requestUpload(IEntityProperty<?, ?> property, Object oldValue, Object newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            _isChanged = true;
            triggerChange(property, oldValue, newValue);
        }
    }

    public void setNotChanged() {
        _isChanged = false;
    }

    /**
     * Called after the server accepted the upload.
     */
    public void finishUpload() {
        setNotChanged();
    }

    public boolean canUpload() throws SQLException {
        return true;
    }

    @Override
    @JSON(include = false)
    public Object getJsonData() {
        return this;
    }
}
