/*
 * Persists a file attachment's metadata with ORMLite in tblBlob and ties it to a parent entity
 * through a parent id and a server type string. Most setters hand the old and new value to
 * requestUpload as they store, while updateFromJson and updateProperties assign fields directly
 * when data arrives from the server. Local file locations are built from a static root folder, an
 * optional per-type subfolder from a replaceable provider, and the unique name. Sync and content
 * state are enums carrying one-character codes, and finishUpload moves a New blob to NeedsUpload
 * and marks it unchanged.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.filters.BlobRelationFilter;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Blob.TABLE_NAME)
public class Blob extends UploadableEntity implements Serializable
{
    /**
     * Root folder for every blob's local file; being static, one value serves all instances, and
     * getLocalPath reads it at call time, so it must be assigned before any path is built.
     */
    public static String picturePath;

    public static final String TABLE_NAME = "tblBlob";
    private static final long serialVersionUID = 851413390310367286L;
    
    /**
     * Returning null for every type makes getLocalPath place files directly in picturePath.
     */
    public static class DefaultBlobSubFolderProvider implements IBlobSubFolderProvider
    {
        @Override
        public String getSubFolder(UUID blobTypeId)
        {
            return null;
        }        
    }
    
    /**
     * Shared by all blobs; replacing it through setSubFolderProvider changes the folder chosen by
     * every later getLocalPath call, including for blobs already loaded.
     */
    private static IBlobSubFolderProvider subFolderProvider = new DefaultBlobSubFolderProvider();
          
    public static final String FIELD_NAME_ORIGINAL_NAME = "original_name";
    public static final String FIELD_NAME_UNIQUE_NAME = "unique_name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_DATE_CREATED = "date_created";
    public static final String FIELD_NAME_TYPE_ID = "type_id";
    public static final String FIELD_NAME_SUBTYPE_ID = "subtype_id";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_SYNC_STATE = "sync_state";
    public static final String FIELD_NAME_CONTENT_LENGTH = "content_length";
    public static final String FIELD_NAME_CONTENT_TYPE = "content_type";
    public static final String FIELD_NAME_PARENT_ID = "parent_id";
    public static final String FIELD_NAME_PARENT_TYPE = "parent_type";
    public static final String FIELD_NAME_CONTENT_STATE = "content_state";


    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_ORIGINAL_NAME)
    private String _originalName;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_UNIQUE_NAME)
    private String _uniqueName;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
    private String _description;
    
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_DATE_CREATED)
    private Date _dateCreated;
    
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_TYPE_ID, index = true)
    private UUID _typeId;
    
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Not a database column; getBlobRelations fills it lazily and it stays null until then.
     */
    private List<BlobRelation> _blobRelations = null;

    /**
     * New instances start as NotDownloaded; updateFromJson keeps whatever value is already here
     * instead of reading one from the JSON.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_SYNC_STATE, persisterClass = SfaEnumType.class)
    private SyncState _syncState = SyncState.NotDownloaded;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CONTENT_STATE, persisterClass = SfaEnumType.class)
    private BlobContentState _contentState = BlobContentState.NotSet;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CONTENT_LENGTH)
    private long _contentLength = 0;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CONTENT_TYPE)
    private String _contentType;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PARENT_ID, index = true)
    private UUID _parentId;

    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PARENT_TYPE)
    private String _parentType;

    /**
     * The only column allowed to be null, so a blob may have no subtype.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_SUBTYPE_ID, index = true)
    private UUID _subTypeId;

    
    /**
     * Copies the parent's id and server type so getParent can later load it through the DAO for
     * that type; parent must not be null, or getId throws NullPointerException.
     */
    public Blob(SfaEntity parent)
    {
        _parentId = parent.getId();
        _parentType = parent.getServerType();
    }

    public Blob() {}
    
    @JSON(include = true)
    public String getOriginalName()
    {
        return _originalName; 
    }
    
    public void setOriginalName(String value)
    {
        // The current value is passed before the field is overwritten, so requestUpload receives
        // both the previous and the new value.
        requestUpload(_originalName, value);
        _originalName = value;
    }

    @JSON(include = true)
    public String getUniqueName()
    {
        return _uniqueName; 
    }
    
    public void setUniqueName(String value)
    {
        requestUpload(_uniqueName, value);
        _uniqueName = value;
    }

    @JSON(include = true)
    public String getDescription()
    {
        return _description; 
    }
    
    public void setDescription(String value)
    {
        requestUpload(_description, value);
        _description = value;
    }

    @JSON(include = true)
    public Date getDateCreated()
    {
        return _dateCreated; 
    }
    
    public void setDateCreated(Date value)
    {
        requestUpload(_dateCreated, value);
        _dateCreated = value;
    }
    
    @JSON(include = true)
    public UUID getTypeId()
    {
        return _typeId;
    }
    
    @JSON(include = false)
    public BlobType getType()
    {
        // Loads the BlobType for the stored id through the DAO on every call; nothing is cached.
        return getDao(BlobType.class).load(_typeId);
    }
    
    public void setType(BlobType value)
    {
        // Java evaluates arguments left to right, so the first argument is the old id and the
        // assignment inside the second stores and passes the new one; value must not be null.
        requestUpload(_typeId, _typeId = value.getId());
    }
    
    @JSON(include = true)
    public EntityState getState()
    {
        return _state;
    }
    
    public void setState(EntityState value)
    {
        requestUpload(_state, value);
        _state = value;
    }

    @JSON(include = false)
    public SyncState getSyncState()
    {
        return _syncState;
    }
    
    public void setSyncState(SyncState value)
    {
        // Unlike the other setters this one does not call requestUpload, so changing only the sync
        // state does not go through that path.
        _syncState = value;
    }
    
    @JSON(include = false)
    public String getLocalPath()
    {
        // Creates any missing folders on the way.
        return getLocalPath(true);
    }

    @JSON(include = false)
    public String getLocalPath(boolean createFolders)
    {
        return getLocalPath(getTypeId(), getUniqueName(), createFolders);
    }

    @JSON(include = false)
    public static String getLocalPath(UUID typeId, String fileName)
    {
        return getLocalPath(typeId, fileName, true);        
    }
    
    @JSON(include = false)
    public static String getLocalPath(UUID typeId, String fileName, boolean createFolders)
    {
        String path;
        // For example, with picturePath "/data/pics", a provider returning "orders" and fileName
        // "a.jpg" on a system whose separator is '/', the result is "/data/pics/orders/a.jpg";
        // with a null subfolder it is "/data/pics/a.jpg".
        String subFolder = subFolderProvider.getSubFolder(typeId);
                
        if (subFolder == null) 
        { 
            path = picturePath;
        }
        else 
        { 
            path = picturePath + File.separator + subFolder;
        }
        
        if (createFolders)
        {
            // mkdirs creates the folder together with any missing parents so the file can be
            // written there; it is skipped when createFolders is false.
            new File(path).mkdirs();
        }
        
		return path + File.separator + fileName;
	}
    
    public static void setSubFolderProvider(IBlobSubFolderProvider provider)
    {
        subFolderProvider = provider;
    }

    @JSON(include = true)
    public long getContentLength()
    {
        return _contentLength;
    }
    
    public void setContentLength(long value)
    {
        requestUpload(_contentLength, value);
        _contentLength = value;
    }

    @JSON(include = true)
    public String getContentType()
    {
        return _contentType;
    }
    
    public void setContentType(String value)
    {
        requestUpload(_contentType, value);
        _contentType = value;
    }

    @JSON(include = true)
    public UUID getParentId()
    {
        return _parentId;
    }
    
    @JSON(include = true)
    public String getParentType()
    {
        return _parentType;
    }
    
    @JSON(include = false)
    public SfaEntity getParent()
    {
        // The DAO is picked by the stored server type string, so the parent may be any entity
        // kind; each call loads it afresh.
        return getDao(_parentType).load(_parentId);
    }
    
    public void setParent(SfaEntity value)
    {
        // A null parent clears the id and stores an empty type string; the no-argument
        // requestUpload is called once, after both fields have changed.
        _parentId = (value == null) ? null : value.getId();
        _parentType = (value == null) ? "" : value.getServerType();
        requestUpload();
    }
    
    @JSON(include = true)
    public UUID getSubTypeId()
    {
        return _subTypeId;
    }
    
    public void setSubType(BlobSubType value)
    {
        // Same argument order as setType: the old subtype id is read before the assignment
        // replaces it.
        requestUpload(_subTypeId, _subTypeId = getNullableId(value));
    }
    
    @JSON(include = true)
    public BlobContentState getContentState()
    {
        return _contentState; 
    }
    
    public void setContentState(BlobContentState value)
    {
        requestUpload(_contentState, value);
        _contentState = value;
    }
    
    @JSON(include = false)
    public BlobSubType getSubType()
    {
        return getDao(BlobSubType.class).load(_subTypeId);
    }
    
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException 
    {
        // The id is set first; json.getString and json.getLong throw JSONException when their key
        // is missing.
        setId(UUID.fromString(json.getString("Id")));
        String originalName = json.getString("OriginalName");
        String uniqueName = json.getString("UniqueName");
        String description = json.getString("Description");
        Date dateCreated = DateUtils.getDateFromAspJson(json.getString("DateCreated"));
        // False is passed for TypeId, State and ContentState, while SubTypeId is read with true
        // instead.
        Boolean isMandatory = false;

        updateProperties(originalName, uniqueName, description, dateCreated, 
                    JsonUtility.GetUUID(json, "TypeId", isMandatory),
                    JsonUtility.GetEnum(json, "State", isMandatory, EntityState.class),
                    getSyncState(),
                    json.getLong("ContentLength"),
                    json.getString("ContentType"),
                    UUID.fromString(json.getString("ParentId")),
                    json.getString("ParentType"),
                    JsonUtility.GetUUID(json, "SubTypeId", true),
                    JsonUtility.GetEnum(json, "ContentState", isMandatory, BlobContentState.class));
    }

    public void updateProperties(String originalName, String uniqueName, 
                                String description, Date dateCreated, 
                                UUID typeId, EntityState state, SyncState syncState,
                                long contentLength, String contentType, 
                                UUID parentId, String parentType, 
                                UUID subTypeId, BlobContentState contentState)
    {
        // Plain assignments without requestUpload, so loading server data is not recorded as a
        // local change by this method.
        _originalName = originalName;
        _uniqueName = uniqueName;
        _description = description;
        _dateCreated = dateCreated;
        _typeId = typeId; 
        _state = state;
        _syncState = syncState;
        _contentLength = contentLength;
        _contentType = contentType;
        _parentType = parentType;
        _parentId = parentId;
        _subTypeId = subTypeId;
        _contentState = contentState;
    }
    
    @Override
    public void finishUpload() 
    {
        // Only a New blob advances to NeedsUpload; any other sync state is kept, and setNotChanged
        // runs in every case.
        if(getSyncState().equals(SyncState.New))
            setSyncState(SyncState.NeedsUpload);
        
        setNotChanged();
    }

    @Override
    public boolean canUpload() throws SQLException 
    {
    	// A blob may upload only when its parent allows it; a missing parent, or one that is not
    	// an UploadableEntity, imposes no limit, so true is returned.
    	SfaEntity parent = getParent();

    	if (parent != null && parent instanceof UploadableEntity)
    	{
    		return ((UploadableEntity)parent).canUpload();
    	}

    	return true;
    }
    
    @JSON(include = false)
    public List<BlobRelation> getBlobRelations()
    {
        // Queried once through a BlobRelationFilter on this blob's id; later calls return the same
        // list, and nothing in this class clears it.
        if(_blobRelations == null)
        {
            BlobRelationFilter filter = new BlobRelationFilter();
            filter.blobId = this.getId();
            _blobRelations = getDao(BlobRelation.class).getByFilter(filter);
        }
        return _blobRelations;
    }
    
    /**
     * Each constant pairs a one-character code, returned by getValue through ISfaEnum, with a
     * string resource id for its label; NeedsUpload uses the same label as New.
     */
    public static enum SyncState implements ISfaEnum
    {
        NotDownloaded('X', R.string.sync_state_not_downloaded),
        Downloaded('D', R.string.sync_state_downloaded),
        New('N', R.string.sync_state_new),
        NeedsUpload('U', R.string.sync_state_new),
        Missing('M', R.string.sync_state_missing),
        Discarded('Q', R.string.sync_state_discarded_file);
        
        private char _value;
        private int _resourceId;

        private SyncState(char value, int resourceId)
        {
             _value = value;
             _resourceId = resourceId;
        }

        @Override
        public char getValue()
        {
            return _value;
        }
        
        public int getResourceId()
        {
            return _resourceId;
        }
    }   
    
    /**
     * Whether the blob's content is present; new instances start as NotSet, and constants follow
     * the same code-plus-label pattern as SyncState.
     */
    public static enum BlobContentState implements ISfaEnum
    {
    	NotSet('-', R.string.blob_content_state_not_set),
        Exist('E', R.string.blob_content_state_exist),
        NotExist('N', R.string.blob_content_state_not_exist),
        Lost('L', R.string.blob_content_state_lost),
        Deleted('D', R.string.blob_content_state_deleted),
        PendingImport('I', R.string.blob_content_state_pending_import);
        
        private char _value;
        private int _resourceId;

        private BlobContentState(char value, int resourceId)
        {
             _value = value;
             _resourceId = resourceId;
        }

        @Override
        public char getValue()
        {
            return _value;
        }
        
        public int getResourceId()
        {
            return _resourceId;
        }
    }      
}
