/*
 * Builds the full path of a gzip backup file for one tenant's database inside a given directory,
 * from the tenant's schema suffix, the current user's login name and the current time, each passed
 * through FileUtils.safeName.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DateTimeFilenameFormatter;
import cz.solmetro.amber.utils.FileUtils;

import java.io.File;
import java.util.Date;

public final class BackupDatabaseName implements Text {
	private final ITenant tenant;
	private final File dir;
	
	public BackupDatabaseName(ITenant tenant, File dir) {
		this.tenant = tenant;
		this.dir = dir;
	}

	/**
	 * With dir "/sdcard", suffix "abc" and user "user1" this gives
	 * "/sdcard/sfa_database_abc_user1_<formatted time>.sqlite.gz"; with no current user the login
	 * segment is empty, leaving two adjacent underscores.
	 */
	@Override
	public String asString() throws Exception {
		User user = Application.getInstance().getAmberConfig().getCurrentUser();
		
		DateTimeFilenameFormatter fmt = new DateTimeFilenameFormatter();
		return dir.getPath() + File.separator + "sfa_database_"
				+ FileUtils.safeName(tenant.getDbSchemaSuffix()) + "_"
				+ FileUtils.safeName(user == null ? "" : user.getLoginName()) + "_"
				+ FileUtils.safeName(fmt.format(SfaPreferences.context, new Date()))
				+ ".sqlite.gz";
	}
}
