/*
 * Base class for persisted entities. It gives each instance a random UUID that equals and hashCode
 * depend on, and tracks a data state, a delete request flag and one bound database. It also sends
 * property change events to listeners kept per property, or under a null key for every change.
 * Outside updateEntity, triggerChange fires a one-change event at once, first to the null-key
 * listeners and then to that property's listeners. While updateEntity runs its task, the changes
 * are collected into one batch, which is fired per property and then globally when the task ends.
 * DAO, server type and save calls are passed to the Application singleton.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.properties.IEntityProperty;
import cz.solmetro.amber.properties.PropertyChange;
import cz.solmetro.amber.properties.PropertyChangeEvent;
import cz.solmetro.amber.properties.PropertyChangeListener;
import cz.solmetro.amber.utils.ToStringHelper;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SfaEntity implements Serializable {

	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_ROW_IS_ALLOWED = "row_is_allowed";
	public static final String FIELD_NAME_ROW_FULL_CONTENT_LOADED = "row_full_content_loaded";

    private static final long serialVersionUID = 1L;
    
    /**
     * Marked transient, so after deserialization it is null and getTenant returns null until setDb
     * binds a database again.
     */
    private transient Db _db = null;

    /**
     * Keys are properties, and the null key holds listeners for every change. The map is created
     * on the first add and reset to null when its last listener is removed, so null means there
     * are no listeners at all.
     */
    private Map<IEntityProperty<?, ?>, List<PropertyChangeListener>> _propertyChangeListeners;
    /**
     * Non-null only while updateEntity runs its task; triggerChange then appends to this batch
     * instead of firing.
     */
    private PropertyChangeEvent _propertyChangeEvent;
	
	private boolean deleteRequested = false;
	/**
	 * Every instance starts as NEW; loading and deleting code is expected to move it on through
	 * setDataState.
	 */
	private DataState dataState = DataState.NEW;

	public UUID getId() {
	    return this.id;
	}
	public void setId(UUID id) {
	    this.id = id;
	}
	
	/**
	 * The initializer gives every instance a fresh random UUID at construction, so a new entity
	 * already has its primary key before its first save; setId can replace it.
	 */
	@DatabaseField(columnName = Fields.ID, id = true, index = true)
	private UUID id = UUID.randomUUID();
	
	
	/*
	 * GETTERS / SETTERS
	 */

	@JSON(include=false)
	public DataState getDataState() {
		return dataState;
	}
	public void setDataState(DataState dataState) {
		this.dataState = dataState;
	}
	
	@JSON(include=false)
	public boolean isDeleteRequested() {
		return deleteRequested;
	}
	public void setDeleteRequested(boolean deleteRequested) {
		this.deleteRequested = deleteRequested;
	}

	/*
	 * EVENTS
	 */

    public void triggerChange(Object oldValue, Object newValue) {
        triggerChange(null, oldValue, newValue);
    }

    public void triggerChange(IEntityProperty<?, ?> prop) {
        triggerChange(prop, null, null);
    }

    public void triggerChange(IEntityProperty<?, ?> prop, Object oldValue, Object newValue) {
        // No event is built when prop is null or when no listener has ever been registered.
        if (prop == null || _propertyChangeListeners == null) {
            return;
        }

        PropertyChange propertyChange = new PropertyChange(prop, oldValue, newValue);
        PropertyChangeEvent propertyChangeEvent = _propertyChangeEvent;
        // Immediate path: global listeners receive the event first, then the listeners registered
        // for this property.
        if (propertyChangeEvent == null) {
            propertyChangeEvent = new PropertyChangeEvent(SfaEntity.this, propertyChange);
            firePropertyChange(null, propertyChangeEvent);
            firePropertyChange(prop, propertyChangeEvent);
        } else {
            // Batched path: the change is only recorded here and is dispatched when updateEntity
            // finishes its task.
            propertyChangeEvent.addChange(propertyChange);
        }
    }

	
	public static enum DataState {

		NEW,
		
		LOADED, 
		
		DELETED;
		
	}
	
	public abstract void updateFromJson(JSONObject jsonEntity) throws JSONException, SQLException, SfaException;

	/**
	 * Hook called after updateFromJson with whether the update was full; the default does nothing.
	 */
	public void updatedFromJson(boolean fullUpdate) {
	}
    
    

	
	/**
	 * Column names used by the ORMLite annotations, such as the id field's columnName.
	 */
	public static class Fields {
	
	    public static final String ID = "id";
	    public static final String ROW_IS_ALLOWED = "row_is_allowed";
	    public static final String ROW_FULL_CONTENT_LOADED = "row_full_content_loaded";
	}
	
	/**
	 * Serialization snapshot that carries only the entity's id.
	 */
	public static class Json {
		
		public final UUID id;
		
		public Json(SfaEntity entity) {
			this.id = entity.id;
		}
	}

	@Override
	public boolean equals(Object another) {
		
		if (this == another) {
			return true;
		}
		if (another == null) {
			return false;
		}
		// Requires the exact same runtime class, so a subclass instance never equals a
		// parent-class instance with the same id, which keeps equals symmetric.
		if (!another.getClass().equals(getClass())) {
			return false;
		}
		
		SfaEntity other = (SfaEntity) another;
		
		return getId().equals(other.getId());
	}

	@Override
	public int hashCode() {

		// Depends only on the id, so it stays consistent with equals.
		return 31 + getId().hashCode();
	}
	
	public boolean equalsId(UUID id) {
		// A null argument returns false instead of being compared.
		return id != null && getId().equals(id);
	}
	
	public UUID getNullableId(SfaEntity entity) {
	    return EntityUtils.getNullableId(entity);
	}
	public String getNullableServerType(SfaEntity entity) {
	    return EntityUtils.getNullableServerType(entity);
	}
	

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(null, listener);
    }

    /**
     * A null prop registers a global listener that receives every immediate change and the whole
     * batch from updateEntity. Adding the same listener twice for the same key is ignored.
     */
    public void addPropertyChangeListener(IEntityProperty<?, ?> prop, PropertyChangeListener listener) {
        if (_propertyChangeListeners == null) {
            _propertyChangeListeners = new HashMap<>();
        }

        List<PropertyChangeListener> listeners = _propertyChangeListeners.get(prop);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(listener);
            _propertyChangeListeners.put(prop, listeners);
        } else if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(null, listener);
    }
    /**
     * When the last listener for a key is removed, the key is dropped; if the map then becomes
     * empty it is set to null, so triggerChange returns early.
     */
    public void removePropertyChangeListener(IEntityProperty<?, ?> prop, PropertyChangeListener listener) {
        if (_propertyChangeListeners == null) {
            return;
        }

        List<PropertyChangeListener> listeners = _propertyChangeListeners.get(prop);
        if (listeners != null) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                _propertyChangeListeners.remove(prop);
                if (_propertyChangeListeners.isEmpty()) {
                    _propertyChangeListeners = null;
                }
            }
        }
    }

    private void firePropertyChange(IEntityProperty<?, ?> prop, PropertyChangeEvent event) {
        if (_propertyChangeListeners == null) {
            return;
        }

        List<PropertyChangeListener> listeners = _propertyChangeListeners.get(prop);
        if (listeners != null) {
            // This iterates a copy of the list, so a callback may add or remove listeners for the
            // same property.
            for (PropertyChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChange(event);
            }
        }
    }
    

    /**
     * Looks the DAO up by this entity's runtime type and saves under the tenant of the bound
     * database, which is null if no database is set.
     */
    public void save() {
        ISfaDao<SfaEntity> dao = (ISfaDao<SfaEntity>) getDao(this);
        dao.save(this, this.getTenant());
    }
    
    /*
     * private DATABASE
     */
    
    @JSON(include=false)
    public Db getDb() {
        return _db;
    }
    /**
     * Rebinding is allowed only to a database with the same path; a different path throws, so an
     * entity stays tied to one database file.
     */
    public void setDb(Db db) {
        if (_db != null) {
            if (!db.getDatabasePath().equals(_db.getDatabasePath())) {
                throw new RuntimeException("Database of entity cannot be changed");
            }
        }
        this._db = db;
    }
    
    @JSON(include=false)
    public ITenant getTenant() {
        return _db == null ? null : _db.getTenant();
    }

    @JSON(include=false)
    public boolean isSaveBroadcastAllowed() {
        return true;
    }
    
    public void saveRelations() {
        // override in sub-class
    }
    
    /**
     * Example: a task that sets properties A and B builds one batch with two changes. Listeners on
     * A receive the event built by createForProperty(A), listeners on B the one for B, and global
     * listeners then receive the full batch with both changes.
     */
    public void updateEntity(Runnable updateTask) {
        
        PropertyChangeEvent batchEvent = new PropertyChangeEvent(SfaEntity.this);
        try {
            // Set before the task runs so that every triggerChange made inside the task is
            // appended to the batch.
            _propertyChangeEvent = batchEvent;
            
            updateTask.run();

            // Changes made by listeners during dispatch fire immediately.
            _propertyChangeEvent = null;

            for (PropertyChange propertyChange : batchEvent.getChanges()) {
                IEntityProperty property = propertyChange.getProperty();
                
                PropertyChangeEvent createForProperty = batchEvent.createForProperty(property);
                firePropertyChange(property, createForProperty);
            }
            
            // Global listeners are notified last, after all per-property listeners.
            firePropertyChange(null, batchEvent);
            
        } finally {
            // Runs even if the task throws, so a failed update fires nothing and later changes
            // fire immediately again.
            batchEvent.clearChanges();
            _propertyChangeEvent = null;
        }
        
    }

    /**
     * All DAO and server type lookups are passed to Application.getInstance().
     */
    protected <T extends SfaEntity> ISfaDao<T> getDao(Class<T> clazz) {
        return getApp().getDao(clazz);
    }
	
	protected <T extends SfaEntity> ISfaDao<T> getDao(T entity) {
	    return getApp().getDao(entity);
	}
    
    protected <T extends SfaEntity> ISfaDao<T> getDao(String serverType) {
        return getApp().getDao(serverType);
    }
	
	public <T extends SfaEntity> String getServerType(Class<T> clazz) {
	    return getApp().getServerType(clazz);
	}
	public <T extends SfaEntity> String getServerType(T entity) {
	    return getApp().getServerType(entity);
	}
	
	@JSON(include=false)
    public String getServerType() {
        // Resolves the server type of this entity's runtime class.
        return getServerType(SfaEntity.this);
    }
	
	@JSON(include=false)
	private Application getApp() {
	    return Application.getInstance();
	}

    @Override
    public String toString() {
        // Only the id and the data state are shown.
        return new ToStringHelper(this, false)
                .add("Id", id)
                .add("DataState", dataState)
                .toString();
    }


}
