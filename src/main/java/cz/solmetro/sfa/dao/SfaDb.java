/*
 * Defines the per-tenant SQLite database for this app on top of the shared Db base. The
 * constructor and getDatabasePath build the same file name from the prefix and the tenant's schema
 * suffix, so the two must change together.
 */
package cz.solmetro.sfa.dao;

import com.j256.ormlite.support.ConnectionSource;

import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.sfa.SfaApp;

public class SfaDb extends Db {
    public static final String DB_PREFIX = "sfa_";
    private static final int DB_VERSION = 640;
    /**
     * Always one below DB_VERSION, so 640 gives 639; getUpdatableVersion hands this value to the
     * base class.
     */
    private static final int DB_UPDATABLE = DB_VERSION - 1;

	public SfaDb(ITenant tenant) {
		// For a tenant whose suffix is "x", the file is "sfa_x.sqlite".
		super(SfaApp.getContext(), DB_PREFIX + tenant.getDbSchemaSuffix() + ".sqlite", DB_VERSION, tenant);
	}

	@Override
	protected int getUpdatableVersion() {
		return DB_UPDATABLE;
	}
	
	@Override
	protected void doUpgrade(ConnectionSource connectionSource, int oldVersion, int newVersion) throws Exception {
	}
	
	@Override
	public String getDatabasePath() {
		// Rebuilds the file name exactly as the constructor does and resolves it through the app
		// context.
		return SfaApp.getContext().getDatabasePath(DB_PREFIX + getTenant().getDbSchemaSuffix() + ".sqlite").toString();
	}
}
