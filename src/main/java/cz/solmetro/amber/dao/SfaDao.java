/*
 * Generic data access for one entity class, built on ORMLite Dao objects taken from a Db that
 * DbAdapter supplies: the default database or a tenant's. Entities read or written here are
 * stamped with their Db and a DataState. They are kept in an optional per-instance EntityMap
 * cache, which load checks before it queries. The cache is skipped on threads registered with
 * addSyncThread until they call removeSyncThread, and for all instances while GLOBAL_CACHE_ENABLED
 * is false. save picks delete, create or update from the entity's delete flag and state, then
 * hands the entity to SavedEntityCollector; collection saves run inside one transaction on one Db.
 * Database SQLExceptions are logged and rethrown as unchecked android.database.SQLException.
 */
package cz.solmetro.amber.dao;

import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import cz.solmetro.amber.common.SfaLog;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Class for work with entities and database. This class gives basic, standard methods needed when working with entities.
 *
 * @param <T> entity class type
 */
public class SfaDao<T extends SfaEntity> implements ISfaDao<T> {
	private static final String DATABASE_ERROR_LOG = "DATABASE ERROR: ";
	private static final String DEBUG_TAG = "SfaDao";
	private static final String GET_BY_FILTER_LOG = "getByFilter, class: %s; statement: %s";
	/**
	 * Public mutable switch read on every cache access. Setting it to false stops reads and writes
	 * of every instance's cache but does not empty them.
	 */
	public static boolean GLOBAL_CACHE_ENABLED = true;
	/**
	 * Stays null when the DAO is built with caching off; every cache helper then does nothing.
	 */
	private EntityMap<T> _cache;
	/**
	 * Ids of threads that must not use the cache. It is static, so it is shared by all DAO types,
	 * and wrapped as synchronized so threads can register concurrently.
	 */
	private static List<Long> _syncThreads = Collections.synchronizedList(new ArrayList<Long>());
	/**
	 * Turned on by enableAdvancedLogOnSave; no method turns it off.
	 */
	private boolean _isAdvancedLogOnSaveEnabled;
	/**
	 * class of entity
	 *
	 */
	protected Class<T> type;
	@Override
	public Class<T> getType() {
		return type;
	}

	/**
	 * Constructor.
	 *
	 * @param cls class type of entity
	 */
	public SfaDao(Class<T> cls) {
		this(cls, true);
	}

	public SfaDao(Class<T> cls, boolean isCacheEnabled) {
		type = cls;
		if (isCacheEnabled) {
			_cache = new EntityMap<T>();
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getDbDao()
	 */
	@Override
	public Dao<T, UUID> getDbDao() {
		// Always uses the default database, never a tenant's. The checked exception is replaced by
		// an unchecked one that carries no cause.
		try {
			return DbAdapter.getInstance().getDb().getDao(type);
		} catch (SQLException e) {
			SfaLog.logException(SfaLog.LogType.INFO, type.getSimpleName()
					+ ".getDbDao exception", e, 1);
			throw new android.database.SQLException();
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#load(java.util.UUID)
	 */
	public T load(UUID id) {
		return load(id, null);
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#load(java.util.UUID, cz.solmetro.amber.dao.ITenant)
	 */
	public T load(UUID id, ITenant tenant) {
		// A null id returns null without any database access.
		if (id == null) return null;
		try {
			Db db = getDb(tenant);
			// A cached entity is returned as stored, without reading the row again.
			T cached = getFromCache(db, id); 
		    if (cached != null) {
		    	return cached;
		    }
			Dao<T, UUID> s_dao = db.getDao(type);
			T item = s_dao.queryForId(id);
			// Stamping the state and Db means a later save() updates the row rather than inserting
			// it, and stays on this database.
			if (item != null) {
				item.setDataState(SfaEntity.DataState.LOADED);
				item.setDb(db);
			}
			putToCache(item);
			return item;
		} catch (SQLException e) {
			SfaLog.logException(SfaLog.LogType.INFO, type.getSimpleName()
					+ ".load exception", e, 1);
			throw new android.database.SQLException("Load error", e);
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#save(T)
	 */
	public void save(T object) {
		save(object, null);
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#save(java.util.Collection)
	 */
	public void save(final Collection<T> data) {
		// An empty collection returns before any database or transaction is opened.
		if (data.size() == 0) {
			return;
		}
		try {
			// getting database so it is the same for all items in transaction
			Db db = null;
			// find an item that has db
			for (T item : data) {
				if ((db = item.getDb()) != null) {
					break;
				}
			}
			// item is not persisted - would save it to tenant database
			if (db == null) {
				db = DbAdapter.getInstance().getDb();
			}
			final Db saveDb = db;
			db.doTransaction(new Callable<Void>() {
				public Void call() {
					for (T obj : data) {
						// Each item must be unbound or bound to the chosen Db. The first item
						// bound elsewhere throws, which stops the loop, and the remaining items
						// are not saved.
						if (obj.getDb() == null || (obj.getDb() != null && saveDb != null && obj.getDb().equals(saveDb))) {
							if (obj.getDb() == null) {
								obj.setDb(saveDb);
							}
							// Calls save(obj, null). That keeps the Db just set on obj, so every
							// item goes to saveDb.
							save(obj);						
						} else {
							LogMessage.logError("Error saving collection of items from different tenants ");
							throw new RuntimeException("Error saving collection of items from different tenants");
						}
					}
					return null;
				}
			});
		} catch (SQLException e) {
			// Failures while saving LogMessage entities are not logged through
			// LogMessage.logException.
			if (type != LogMessage.class) {
				LogMessage.logException("Save error of type "
					+ getClass().getName() + " occurred. " + e.getMessage(), e);	
			}			
			throw new android.database.SQLException();
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#save(T, cz.solmetro.amber.dao.ITenant)
	 */
	public void save(T object, ITenant tenant) {
		Db db;
		try {
			// Without a tenant, the object keeps its own database or is bound to the default one.
			// With a tenant, an object already bound elsewhere is rejected and an unbound one is bound to
			// the tenant's database.
			if (tenant == null) {
				db = object.getDb();
				if (db == null) {
					db = getDb();				
					object.setDb(db);
				}
			} else {
				db = getDb(tenant);
				Db objDb =  object.getDb();
				if (objDb != null && !objDb.equals(db)) {
					throw new RuntimeException("Saving object to different database");
				}
				if (objDb == null) {
					object.setDb(db);
				}
			}
			// From here on all work uses the Db settled above, which is now also stored on the
			// object.
			Dao<T, UUID> s_dao = db.getDao(type);
			
			logEntity(object);
			// The delete flag is checked before the state. After the delete, the state becomes
			// DELETED and the flag is cleared, so saving again does not delete again.
			if (object.isDeleteRequested()) {
				s_dao.delete(object);
				object.setDataState(SfaEntity.DataState.DELETED);
				object.setDeleteRequested(false);
			} else {
	
				// NEW leads to an insert and LOADED to an update. In both cases related objects
				// are saved after the entity's own row is written. Any other state, such as
				// DELETED, writes nothing here.
				if (object.getDataState() == SfaEntity.DataState.NEW) {
					s_dao.create(object);
					object.setDataState(SfaEntity.DataState.LOADED);
					putToCache(object);
					object.saveRelations();
				} else if (object.getDataState() == SfaEntity.DataState.LOADED) {
					s_dao.update(object);
					putToCache(object);
	
					object.saveRelations();
				}
			}
			
			// Reached by every object that did not fail, whichever branch ran, including one whose
			// state wrote nothing.
			SavedEntityCollector.add(object);
		} catch (SQLException e) {
			if (type != LogMessage.class) {
				LogMessage.logException("Save error of type "
					+ type.getName() + " occurred", e);
			}
			throw new android.database.SQLException();
		}
	}	
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#save(java.util.Collection, cz.solmetro.amber.dao.ITenant)
	 */
	public void save(final Collection<T> data, final ITenant tenant) {
		try {
			getDb(tenant).doTransaction(new Callable<Void>() {
				public Void call() {
					for (T obj : data) {
						save(obj, tenant);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			if (type != LogMessage.class) {
				LogMessage.logException("Save error of type " + type.getName() + " occurred", e);
			}
			throw new android.database.SQLException();
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getByIds(java.util.List)
	 */
	public List<T> getByIds(List<UUID> ids) {
		// Queries the default database only, with id IN ids. It does not read the cache first, but
		// it puts the results into it.
		try {
			Db db = getDb();
			Dao<T, UUID> s_dao = db.getDao(type);
			QueryBuilder<T, UUID> builder = s_dao.queryBuilder();
			builder.where().in("id", ids);

			List<T> result = s_dao.query(builder.prepare());
			for (T item : result) {
				item.setDb(db);
				item.setDataState(SfaEntity.DataState.LOADED);
			}
			putToCache(result);

			return result;
		} catch (SQLException e) {
			LogMessage.logException(e);
			throw new android.database.SQLException();
		}
	}

	/**
	 * filter must not be null, because getFilter() is called on it directly.
	 */
	public List<T> getByFilter(IDaoFilter filter) {
		return getByFilter(filter.getFilter());
	}
	
	public List<T> getByFilter(IDaoFilter filter, ITenant tenant) {
		return getByFilter(filter.getFilter(), tenant);
	}

	public List<T> getByFilter(IClause[] clauses) {
		return getByFilter(clauses, null);
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getByFilter(cz.solmetro.amber.dao.queryclauses.IClause[], cz.solmetro.amber.dao.ITenant)
	 */
	public List<T> getByFilter(IClause[] clauses, ITenant tenant) {
		// OrmLiteSelectBuilder turns the clauses into an ORMLite QueryBuilder. In debug mode the
		// prepared SQL is logged before the query runs. The rethrown exception keeps the original
		// message.
		try {
			Db db = getDb(tenant);
			Dao<T, UUID> s_dao = db.getDao(type);
			QueryBuilder<T, UUID> builder = new OrmLiteSelectBuilder<>(s_dao).getSelect(clauses);

			if (SfaPreferences.debugMode) {
				Log.i(DEBUG_TAG,
						String.format(GET_BY_FILTER_LOG, type.toString(),
								builder.prepareStatementString()));
			}

			List<T> result = builder.query();
			for (T item : result) {
				item.setDb(db);
				item.setDataState(SfaEntity.DataState.LOADED);
			}
			putToCache(result);

			return result;
		} catch (SQLException e) {
			LogMessage.logException(DATABASE_ERROR_LOG, e);
			throw new android.database.SQLException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getCountOf(cz.solmetro.amber.dao.IDaoFilter)
	 */
	public long getCountOf(IDaoFilter filter) {
		return getCountOf(filter, null);
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getCountOf(cz.solmetro.amber.dao.IDaoFilter, cz.solmetro.amber.dao.ITenant)
	 */
	public long getCountOf(IDaoFilter filter, ITenant tenant) {
		// A null filter is passed on as null clauses.
		return getCountOf(filter == null ? null : filter.getFilter(), tenant);
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getCountOf(cz.solmetro.amber.dao.queryclauses.IClause[])
	 */
	public long getCountOf(IClause[] clauses) {
		return getCountOf(clauses, null);
	}
	
	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#getCountOf(cz.solmetro.amber.dao.queryclauses.IClause[], cz.solmetro.amber.dao.ITenant)
	 */
	public long getCountOf(IClause[] clauses, ITenant tenant) {
		try {
			Db db = getDb(tenant);
			Dao<T, UUID> s_dao = db.getDao(type);
			QueryBuilder<T, UUID> builder = new OrmLiteSelectBuilder<>(s_dao).getSelect(clauses);
			if (SfaPreferences.debugMode) {
				Log.i(DEBUG_TAG,
						String.format(GET_BY_FILTER_LOG, type.toString(),
								builder.prepareStatementString()));
			}
			return builder.countOf();
		} catch (SQLException e) {
			LogMessage.logException(DATABASE_ERROR_LOG, e);
			throw new android.database.SQLException(e.getMessage());
		}
	}


	/**
	 * Each pair becomes "column = value", and pairs are joined with AND. Example: [("state", 1),
	 * ("type", 2)] adds state = 1 AND type = 2. An empty list adds nothing.
	 */
	public static <T> void addWhereToDao(Where<T, UUID> where, List<Pair<String, Object>> filters) throws SQLException {
		boolean first = true;
		for (Pair<String, Object> item : filters) {
			if (!first) {
				where.and();
			}
			first = false;
			where.eq(item.first, item.second); 
		}
	}

	/**
	 * LIKE maps to like(). IN and NOT_IN map to in() and notIn() only when the value is a List.
	 * Every other combination, including IN with a non-List value, is added as equality.
	 */
	public static <T> void addToWhere(Where<T, UUID> where, List<WhereClause> filters) throws SQLException {
		boolean first = true;
		for (WhereClause item : filters) {
			if (!first) {
				where.and();
			}
			first = false;
			if (item.getOperator().equals(WhereClause.Operator.LIKE)) {
				where.like(item.getColumnName(), item.getValue());
			} else if (item.getOperator().equals(WhereClause.Operator.IN) && item.getValue() instanceof List) {
				where.in(item.getColumnName(), (List<?>)item.getValue());					
			} else if (item.getOperator().equals(WhereClause.Operator.NOT_IN) && item.getValue() instanceof List) {
				where.notIn(item.getColumnName(), (List<?>)item.getValue());					
			} else {
				where.eq(item.getColumnName(), item.getValue());
			}
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#refresh(T)
	 */
	public int refresh(T entity) {
		// Uses the entity's own Db, or the default one when it has none. It returns the row count
		// reported by ORMLite's refresh.
		try {
			Db db = entity.getDb();
			if (db == null) {
				db = getDb();
			}
			Dao<T, UUID> s_dao = db.getDao(type);
			return s_dao.refresh(entity);
		} catch (SQLException e) {
			SfaLog.logException(SfaLog.LogType.INFO, type.getSimpleName()
					+ ".refresh exception", e, 1);
			throw new android.database.SQLException();
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#resetRowIsAllowed(java.util.List, cz.solmetro.amber.dao.ITenant)
	 */
	@Override
	public void resetRowIsAllowed(final List<UUID> ids, final ITenant tenant) {
		// First sets row_is_allowed false on every row of the table, then true for the listed ids,
		// so the order matters. Example: rows A, B, C with ids [B] leave only B allowed. Both
		// updates run in one transaction.
		try {
			getDb(tenant).doTransaction(new Callable<Void>() {
				public Void call() throws SQLException {
					Db db = DbAdapter.getInstance().getDb(tenant);
					Dao<T, UUID> s_dao = db.getDao(type);
					UpdateBuilder<T, UUID> builder = s_dao.updateBuilder();
					builder.updateColumnValue("row_is_allowed", false);
					builder.update();

					UpdateBuilder<T, UUID> builder2 = s_dao.updateBuilder();
					builder2.updateColumnValue("row_is_allowed", true);
					builder2.where().in("id", ids);
					builder2.update();

					if (SfaPreferences.debugMode) {
						Log.i(DEBUG_TAG,
							String.format(GET_BY_FILTER_LOG, type.toString(),
							builder.prepareStatementString()));
					}
					return null;
				}
			});
		} catch (SQLException e) {
			SfaLog.logException(SfaLog.LogType.INFO, type.getSimpleName()
					+ ".refresh exception", e, 1);
			throw new android.database.SQLException();
		}
	}

	/* (non-Javadoc)
	 * @see cz.solmetro.amber.dao.ISfaDao#resetFullContentAllowed(java.util.List, cz.solmetro.amber.dao.ITenant)
	 */
	@Override
	public void resetFullContentAllowed(final List<UUID> fullContentAllowedIds, final ITenant tenant) {
		// Same two-step pattern as resetRowIsAllowed, applied to row_full_content_loaded: every
		// row is cleared, then the listed ids are set.
		try {
			getDb(tenant).doTransaction(new Callable<Void>() {
				public Void call() throws SQLException {
					Db db = DbAdapter.getInstance().getDb(tenant);
					Dao<T, UUID> s_dao = db.getDao(type);
					UpdateBuilder<T, UUID> builder = s_dao.updateBuilder();
					builder.updateColumnValue("row_full_content_loaded", false);
					builder.update();

					UpdateBuilder<T, UUID> builder2 = s_dao.updateBuilder();
					builder2.updateColumnValue("row_full_content_loaded", true);
					builder2.where().in("id", fullContentAllowedIds);
					builder2.update();
					if (SfaPreferences.debugMode) {
						Log.i(DEBUG_TAG,
							String.format(GET_BY_FILTER_LOG, type.toString(),
							builder.prepareStatementString()));
					}
					return null;
				}
			});
		} catch (SQLException e) {
			SfaLog.logException(SfaLog.LogType.INFO, type.getSimpleName()
					+ ".refresh exception", e, 1);
			throw new android.database.SQLException();
		}
	}

	/**
	 * Empties only this instance's cache. Nothing happens when caching was turned off in the
	 * constructor.
	 */
	@Override
	public void clearCache() {
		if (_cache != null) {
			_cache.clear();
		}
	}

	private Db getDb() {
		return getDb(null);
	}

	/**
	 * A null tenant selects the default database.
	 */
	private Db getDb(ITenant tenant) {
		DbAdapter instance = DbAdapter.getInstance();
		return tenant == null ? instance.getDb() : instance.getDb(tenant);
	}

	/**
	 * Get object from cache
	 * @param db tenant db
	 * @param id id of item
	 * @return specified item or null
	 */
	private T getFromCache(Db db, UUID id) {
	    return isCacheEnabled() ? _cache.get(db, id) : null;
	}

	/**
	 * Set object to the cache
	 * @param item object which will be added to the cache
	 */
	private void putToCache(T item) {
	    if (isCacheEnabled()) {
	        _cache.put(item);
	    }
	}

	private void putToCache(List<T> items) {
	    if (isCacheEnabled()) {
	        _cache.put(items);
	    }
	}

	/**
	 * Checked on every cache access, so registering or removing the current thread takes effect on
	 * the next call.
	 */
	private boolean isCacheEnabled() {
	    long threadId = Thread.currentThread().getId();
    	return GLOBAL_CACHE_ENABLED 
    			&& this._cache != null 
    			&& !_syncThreads.contains(threadId);
	}

	/**
	 * The id is a long boxed to Long, so remove() deletes by value. Removing before adding keeps
	 * at most one copy, so one removeSyncThread call re-enables caching after any number of
	 * addSyncThread calls.
	 */
	public static void addSyncThread() {
		long threadId = Thread.currentThread().getId();
		_syncThreads.remove(threadId);
		_syncThreads.add(threadId);
	}

	public static void removeSyncThread() {
		long threadId = Thread.currentThread().getId();
		_syncThreads.remove(threadId);
	}

	/**
	 * Does nothing here; subclasses override it to act on objects after they are read from JSON.
	 */
	@Override
	public void loadedFromJson(Collection<T> objects) {
		// override method for dependencies on tenant references
	}

	@Override
	public void enableAdvancedLogOnSave() {
		_isAdvancedLogOnSaveEnabled = true;
	}

	/**
	 * When advanced logging is on, records the entity's id, its toString() and the current stack
	 * trace. Any exception is swallowed, so logging cannot interrupt a save.
	 */
	private void logEntity(final T entity) {
		try {
			if (_isAdvancedLogOnSaveEnabled) {
				LogMessage.logDebug("SfaDao", entity.getId(), "Save requested: " + entity.toString() + ";" + LogUtils.getStackTrace(new Throwable()));
			}
		} catch (Exception e) {
		}
	}


}
