/*
 * Base SQLite helper for one tenant's database, built on ORMLite: it creates and upgrades the
 * tables of every entity class registered with the DAO manager, runs work in transactions, builds
 * SQL fragments, and copies the database file out. Creation and full rebuilds both go through
 * initDatabase, which registers the custom decimal persister, drops and recreates each table and
 * clears the last-sync time. Upgrades pick between a full rebuild and an incremental path by
 * comparing the old version with getUpdatableVersion. Subclasses supply the database file path and
 * the incremental upgrade steps.
 */
package cz.solmetro.amber.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.Result;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

public abstract class Db extends OrmLiteSqliteOpenHelper {	

	/**
	 * Created lazily by the first doTransaction call and then reused for later transactions on
	 * this database.
	 */
	protected TransactionManager transactionManager;
	
	protected ITenant _tenant;
	private String _databaseName;
	
	public Db(Context context, String databaseName, int databaseVersion, ITenant tenant
	) {
		super(context, databaseName, null, databaseVersion);
		// Replaces the connection source set up by the ORMLite helper, so every DAO and
		// transaction on this helper goes through AmberConnectionSource.
		connectionSource = new AmberConnectionSource(this);
		this._tenant = tenant;
		this._databaseName = databaseName;
	}

	public ITenant getTenant() {
		return _tenant;
	}
	
	/**
	 * @return name of the database
	 */
	@Override
	public String getDatabaseName() {
		return _databaseName;
	}
	
	/**
	 * vraci posledni verzi databazoveho schematu ktera vyzaduje uplne znovuvytvoreni databaze
	 * (pokud se provede onUpgrade z nizsi verze puvodni databaze bude vzdy vytvorena znovu)   
	 */
	protected abstract int getUpdatableVersion();

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Checked exceptions are rethrown as RuntimeException because the overridden callback
        // cannot declare them; table creation and the index are both needed before the database is
        // usable.
        try {
            initDatabase(connectionSource);
            onPostCreate(connectionSource);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Runs after all tables exist, since the index targets tblCalendarDay; a subclass may override
	 * it to add its own objects.
	 */
	protected void onPostCreate(ConnectionSource connectionSource) throws Exception {
		DatabaseUtils.runSqlCommand(connectionSource.getReadWriteConnection(),
				"CREATE INDEX `tblCalendarDay_country_id_calendar_date_idx` " +
						"ON `tblCalendarDay` (" +
						" `country_id`, " +
						" `calendar_date`" +
						" )");
	}

	@Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // Example with an updatable version of 10: upgrading from 8 drops everything and
            // rebuilds from scratch, while upgrading from 12 keeps the data, adds any new tables
            // and hands over to doUpgrade.
            if (oldVersion < getUpdatableVersion()) {
                dropTablesSafe(connectionSource);
                // Stored picture files are removed with the tables they belong to; the directory
                // tree itself stays in place.
                deleteFiles(new File(Blob.picturePath).listFiles());
                initDatabase(connectionSource);
            } else {
                // New entity classes get their tables before doUpgrade runs, so upgrade steps may
                // rely on them existing.
                createTables(connectionSource, true);
                doUpgrade(connectionSource, oldVersion, newVersion);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void executeSql(DatabaseConnection connection, String sql) throws SQLException {
		connection.compileStatement(sql, StatementBuilder.StatementType.EXECUTE, null, -1).runExecute();
	}

	/**
	 * Synchronized so only one transaction per helper runs at a time; the LogMessage and
	 * SavedEntityCollector begin calls happen before the work and their end calls run in reverse
	 * order in finally, whether the work succeeds or fails.
	 */
	public synchronized <T> T doTransaction(Callable<T> callable) throws SQLException {
		T result = null;
		if (transactionManager == null)
			transactionManager = new TransactionManager(getConnectionSource());
		
		try {
			LogMessage.transactionBegin(this);
			SavedEntityCollector.transactionBegin();
			result = transactionManager.callInTransaction(callable);
		} catch (SQLException e) {
			// Okamzite zneplatni zapisy v cache
			Application.getInstance().getDaoManager().clearCache();
			throw e;
		} finally {
			SavedEntityCollector.transactionEnd();
			LogMessage.transactionEnd(this);
		}
		return result;
	}
	
	/**
	 * Wraps doTransaction for callers that cannot handle checked exceptions: an SQLException is
	 * logged with its full stack trace and rethrown as the unchecked Android SQLException carrying
	 * the same text.
	 */
	public synchronized <T> T doTransactionEx(Callable<T> callable) {
		T result = null;
		try {
			result = doTransaction(callable);
		} catch (SQLException e) {
			// Pokud nastala chyba, nemohu dále pokračovat v transakci
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			LogMessage.logError("doTransactionEx: Chyba v transakci: " + sw.toString());			
			throw new android.database.SQLException("doTransactionEx: Chyba v transakci " + sw.toString());
		}
		return result;
	}		

	/**
	 * Returns a fresh instance per call because SimpleDateFormat is not thread-safe; Locale.US
	 * keeps the digits ASCII regardless of the device locale.
	 */
	public SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	}

	public String getSqliteDate(Date date) {
		// Pads the millisecond field to six digits, so a time of 12:30:05.123 becomes
		// "12:30:05.123000".
		return getDateFormat().format(date) + "000";
	}	

	public String getOrderByString(String field, boolean asc) {
		return field + " COLLATE LOCALIZED " + (asc ? "ASC" : "DESC");
	}

	/**
	 * The asc array must be at least as long as fields; for {"name","date"} with {true,false} the
	 * result is "name COLLATE LOCALIZED ASC, date COLLATE LOCALIZED DESC".
	 */
	public String getOrderByString(String[] fields, boolean[] asc) {
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i != 0)
				order.append(", ");
			order.append(getOrderByString(fields[i], asc[i]));
		}
		return order.toString();
	}
	
	/**
	 * A null colNull leaves nullability unstated and defaultValue is inserted as raw SQL, so
	 * addColumn(c, "tblX", "flag", "INTEGER", false, "0") runs "ALTER TABLE tblX ADD COLUMN flag
	 * INTEGER NOT NULL DEFAULT 0"; text defaults must include their own quotes.
	 */
	protected void addColumn(DatabaseConnection connection, String table, String colName, String colSqlType, 
			Boolean colNull, String defaultValue) throws SQLException {
		executeSql(connection, "ALTER TABLE " + table + " ADD COLUMN " + colName + " " + colSqlType 
				+ (colNull != null ? " " + (colNull ? "NULL" : "NOT NULL") : "")
				+ (defaultValue != null ? " DEFAULT " + defaultValue : ""));
	}	
	
	private void initDatabase(ConnectionSource connectionSource) throws Exception {		
		// The decimal persister must be registered before tables are created so that fields using
		// it map to a column type.
		DataPersisterManager.registerDataPersisters(SfaDecimalType.getSingleton());		
		createTables(connectionSource, false);
		
		// The tables are newly created and empty, so the stored last synchronization time is
		// cleared.
		SfaPreferences.setLastSync(null);
	}

    /**
     * With ifNotExists false each table is dropped, ignoring errors, and created again, so its
     * existing rows are lost; with true existing tables and their data are left untouched.
     */
    private void createTables(ConnectionSource connectionSource, boolean ifNotExists) throws Exception {
        for (Class<?> entityClass : Application.getInstance().getDaoManager().getRegisteredClasses()) {
			if (ifNotExists)
				TableUtils.createTableIfNotExists(connectionSource, entityClass);
			else {
				TableUtils.dropTable(connectionSource, entityClass, true);
	            TableUtils.createTable(connectionSource, entityClass);
			}
        }	
    }
    
	/**
	 * Drop failures are only logged, so a full rebuild still goes on; initDatabase then drops each
	 * table again before creating it.
	 */
	private void dropTablesSafe(ConnectionSource connectionSource) {
		try {
			dropTables(connectionSource);
		} catch (SQLException e) {
			Log.e(Db.class.getName(), "Unable to drop tables", e);
		}
	}

    private void dropTables(ConnectionSource connectionSource) throws SQLException {
        for (Class<?> entityClass : Application.getInstance().getDaoManager().getRegisteredClasses()) {
            TableUtils.dropTable(connectionSource, entityClass, true);
        }
    }
    
    /**
	 * Performs database upgrade to given version of database  
	 */
	protected abstract void doUpgrade(ConnectionSource connectionSource, int oldVersion, int newVersion) throws Exception;
	 
	/**
	 * Returns path to SQLite database file
	 */
	public abstract String getDatabasePath();
	

	public Result backup() {
        try {
            // The backup is written to the root of external storage, which must be writable.
            File sdFile = Environment.getExternalStorageDirectory();

            if (!sdFile.canWrite()) {
                return new Result(Result.ResultType.ERROR, SfaPreferences.context
                        .getString(R.string.cannot_write_to_external_storage));
            }

            File dbFile = new File(getDatabasePath());
            if (!dbFile.exists()) {
                return new Result(Result.ResultType.ERROR, SfaPreferences.context
                        .getString(R.string.cannot_find_database_file));
            }

            // The file name carries the tenant, the current user and the time, so backups of
            // different tenants or times get different names.
            Text fileNameText = new BackupDatabaseName(_tenant, sdFile);

            File bakFile = new File(fileNameText.asString());
            FileInputStream dbStream = new FileInputStream(dbFile);
            BufferedInputStream dbBuf = new BufferedInputStream(dbStream);
            GZIPOutputStream bakStream;
            // If the output stream cannot be opened, the already opened input is closed before the
            // exception reaches the outer catch.
            try {
                bakStream = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(bakFile)));
            } catch (Exception e) {
                dbBuf.close();
                throw e;
            }
            int data;
            byte[] buffer = new byte[1000];

            // Copies the file in 1000-byte chunks until read returns -1.
            try {
                do {
                    data = dbBuf.read(buffer, 0, buffer.length);

                    if (data != -1) {
                        bakStream.write(buffer, 0, data);
                    }
                } while (data != -1);
            } catch (IOException e) {
                return createAndPersistResult(SfaPreferences.context.getString(R.string.error_during_read_or_write_operation), e);
            } finally {
                // Closing the gzip stream also writes the gzip trailer, which the backup needs to
                // decompress.
                dbBuf.close();
                bakStream.close();
            }
            // On success the backup path is returned in additionalInfo so callers can show or use
            // it.
            return new Result.Builder()
                    .setResultType(Result.ResultType.SUCCESS)
                    .setDescription(SfaPreferences.context.getString(R.string.data_backup_saved_info))
                    .setAdditionalInfo(bakFile.getPath())
                    .build();
        } catch (Exception e) {
            return createAndPersistResult(SfaPreferences.context.getString(R.string.data_backup_saved_error), e);
        }
    }

	/**
	 * Makes a plain, uncompressed byte copy of the database file at a caller-chosen path, with the
	 * same chunked copy and stream handling as backup but without the external storage check.
	 */
	public Result clone(String targetFileName) {
		try {
			File dbFile = new File(getDatabasePath());
			if (!dbFile.exists()) {
				return new Result(Result.ResultType.ERROR, SfaPreferences.context
						.getString(R.string.cannot_find_database_file));
			}

			File bakFile = new File(targetFileName);
			FileInputStream dbStream = new FileInputStream(dbFile);
			BufferedInputStream dbBuf = new BufferedInputStream(dbStream);
			BufferedOutputStream bakStream;
			try {
				bakStream = new BufferedOutputStream(new FileOutputStream(bakFile));
			} catch (Exception e) {
				dbBuf.close();
				throw e;
			}
			int data;
			byte[] buffer = new byte[1000];

			try {
				do {
					data = dbBuf.read(buffer, 0, buffer.length);

					if (data != -1) {
						bakStream.write(buffer, 0, data);
					}
				} while (data != -1);
			} catch (IOException e) {
				return createAndPersistResult(SfaPreferences.context.getString(R.string.error_during_read_or_write_operation), e);
			} finally {
				dbBuf.close();
				bakStream.close();
			}			
			return new Result.Builder()
					.setResultType(Result.ResultType.SUCCESS)
							.setDescription(SfaPreferences.context.getString(R.string.data_backup_saved_info))
							.setAdditionalInfo(bakFile.getPath())
									.build();
		} catch (Exception e) {
			return createAndPersistResult(SfaPreferences.context.getString(R.string.data_backup_saved_error), e);
		}
	}

	/**
	 * Logging goes through LogMessage.logException when possible and falls back to logcat if that
	 * throws; either way the returned error Result reads desc + ": " + the exception message.
	 */
	private static Result createAndPersistResult(String desc, Exception e) {
		try {
			LogMessage.logException(desc, e);
		} catch (Exception newE) {
			// Došlo k chybě, ale nemůžeme ji zalogovat do databáze
			// nezbývá než zapsat zprávu alespoň do logcatu
			Log.e("SFA", desc, e);
		}
		
	    return new Result(Result.ResultType.ERROR, desc + ": " + e.getMessage());
	}
	
	/**
	 * Compiles the raw SQL on the read-write connection and unwraps the Android statement to
	 * expose its Cursor; the caller must close the cursor.
	 */
	public Cursor getCursor(String sql, StatementBuilder.StatementType statementType) throws SQLException {
		Log.i("Db", "Sb.getCursor: " + sql);
		return ((AndroidCompiledStatement) getConnectionSource()
				.getReadWriteConnection()
				.compileStatement(sql, statementType, null, -1)
				).getCursor();		
	}

	/**
	 * Recurses into subdirectories and deletes only files, so directories remain; a null array, as
	 * listFiles returns for a missing directory, is ignored.
	 */
	private void deleteFiles(File[] files) {
		if (files == null)
			return;

		for (File file : files) {
			if (file.isDirectory())
				deleteFiles(file.listFiles());
			else
				file.delete();
		}		
	}
	
}
