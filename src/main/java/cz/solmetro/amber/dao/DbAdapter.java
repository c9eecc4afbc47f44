/*
 * Process-wide registry of open tenant databases, keyed by tenant id, that creates each Db lazily
 * through the factory and caches it. getDb(tenant) activates a tenant; getDb(UUID) and
 * setSyncTenant accept only ids already activated this way. The no-argument getDb returns the
 * synchronization database on the thread that called setSyncTenant and the current tenant's
 * database everywhere else. It also backs up and deletes the databases of a list of tenants.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.utils.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DbAdapter implements Iterable<Db> {

	/**
	 * Set only by initInstance and cleared by resetInstance; getInstance returns null until
	 * initInstance has run.
	 */
	private static DbAdapter instance;

	ITenant _defaultTenant = null;
	IDbFactory _factory;

	/**
	 * The sync database and the thread that selected it are set and cleared together by
	 * setSyncTenant.
	 */
	Db _syncDb = null;
	Long _syncThreadId = null;

	Map<UUID, Db> _databases = new HashMap<>();

	private DbAdapter(IDbFactory factory, ITenant defaultTenant) {
		_factory = factory;
		_defaultTenant = defaultTenant;
	}

	/**
	 * Only the first call after a reset creates the instance; later calls return the existing one
	 * and ignore their arguments.
	 */
	public static DbAdapter initInstance(IDbFactory factory, ITenant defaultTenant) {
		if (DbAdapter.getInstance() == null) {
			instance = new DbAdapter(factory, defaultTenant);
		}
		return getInstance();
	}

	public static DbAdapter getInstance() {
		return instance;
	}

	public static void resetInstance() {
        instance = null;
	}

	public synchronized Db getDb(ITenant tenant) {
		if (_databases.containsKey(tenant.getId())) {
			return _databases.get(tenant.getId());
		}
		Db database = _factory.newDatabase(tenant);
		_databases.put(tenant.getId(), database);
		return database;
	}

	public synchronized Db getDb(UUID tenantId) {
		if (!_databases.containsKey(tenantId)) {
			throw new RuntimeException(String.format(
					"getDb - tenant %s not active in DbAdapter. " +
							"Must be activated by calling DbAdapter.getDb(tenant)",
					tenantId.toString()));
		}
		return _databases.get(tenantId);
	}

	/**
	 * A thread other than the one that called setSyncTenant never receives the sync database, so
	 * synchronization can use its own tenant while other threads keep the current one.
	 */
	public synchronized Db getDb() {
		if (_syncDb != null && _syncThreadId != null 
				&& Thread.currentThread().getId() == _syncThreadId) {
			return _syncDb;
		}
		return getDb(getCurrent());
	}

	public synchronized void setCurrent(ITenant tenant) {
		SfaPreferences.setCurrentTenant(tenant.getId());
	}

	/**
	 * Reads the tenant id stored in preferences, loads that tenant from the master tenant's
	 * database and falls back to the default tenant when nothing is found.
	 */
	public ITenant getCurrent() {
		ITenant currentTenant = Application.getInstance().getDao(Tenant.class)
				.load(SfaPreferences.getCurrentTenant(), MasterTenant.getInstance());
		if (currentTenant == null) {
			currentTenant = _defaultTenant;
		}
		return currentTenant;
	}

	@Override
	public Iterator<Db> iterator() {
		return _databases.values().iterator();
	}

	/**
	 * Binds the given tenant's database to the calling thread for getDb(); passing null clears the
	 * binding.
	 */
	public synchronized void setSyncTenant(UUID tenantId) {
		if (tenantId != null) {
			if (!_databases.containsKey(tenantId)) {
				throw new RuntimeException(String.format(
						"setSyncTenant - tenant %s not active in DbAdapter. " +
								"Must be activated by calling DbAdapter.getDb(tenant) before starting synchronization",
						tenantId.toString()));
			}
			_syncDb = _databases.get(tenantId);
			_syncThreadId = Thread.currentThread().getId();
		} else {
			_syncDb = null;
			_syncThreadId = null;
		}
	}

	/**
	 * Stops at the first failing tenant and returns that error; backups already written for
	 * earlier tenants are kept.
	 */
	public Result backup(List<ITenant> tenants) {
		for (ITenant tenant : tenants) {
			Db db = getDb(tenant);
			Result r = db.backup();
			if (r.getType().equals(Result.ResultType.ERROR)) {
				return r;
			}
		}
		return new Result(Result.ResultType.SUCCESS,
				SfaPreferences.context.getString(R.string.data_backup_saved_info));
	}

	/**
	 * Each database is dropped from the cache, then closed and its file deleted; the result is
	 * true only when every file was deleted, so with three tenants and one missing file 2 != 3
	 * gives false, while an empty list gives true.
	 */
	public boolean deleteDatabases(List<ITenant> tenants) {
		int deletedDatabases = 0;
		for (ITenant tenant : tenants) {
			// A tenant that is not yet cached gets its Db created here just to learn its file
			// path.
			Db db = DbAdapter.getInstance().getDb(tenant);
			synchronized (this) { _databases.remove(tenant.getId()); }
			File dbFile = new File(db.getDatabasePath());
			if (dbFile.exists()) {
				db.close();
				if (dbFile.delete()) {
					deletedDatabases++;
				}
			}
		}
		return (deletedDatabases == tenants.size());
	}

	public boolean deleteDatabase(Tenant tenant) {
		List<ITenant> tenants = new ArrayList<>();
		tenants.add(tenant);
		return deleteDatabases(tenants);
	}
}
