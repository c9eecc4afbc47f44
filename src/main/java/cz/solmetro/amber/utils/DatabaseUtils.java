/*
 * Builds and runs raw SQL for schema migrations and converts dates between Java and stored text.
 * Each helper concatenates table, column and value strings into one statement and executes it on
 * an ORMLite connection through runSqlCommand. The two column converters rewrite a date column in
 * place, from full timestamp text to eight-digit yyyyMMdd text and back.
 */
package cz.solmetro.amber.utils;

import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseConnection;

import cz.solmetro.amber.entities.LogMessage;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseUtils {
	public static final String COLUMN_TYPE_TEXT = "VARCHAR";
	/**
	 * Same SQL type as COLUMN_TYPE_TEXT, so addColumn quotes defaults for these columns too.
	 */
	public static final String COLUMN_TYPE_SFA_DECIMAL = "VARCHAR";
	public static final String COLUMN_TYPE_INTEGER = "INTEGER";
	public static final String COLUMN_TYPE_BIG_INTEGER = "BIGINT";
	public static final String COLUMN_TYPE_SMALL_INTEGER = "SMALLINT";
	/**
	 * Milliseconds followed by three literal zeros, giving six fraction digits.
	 */
	public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS'000'";

	private DatabaseUtils() {
	}

	public static String getOrderByString(String fieldName, boolean orderAsc) {
		// COLLATE LOCALIZED sorts with Android's locale-aware collation; ("name", false) gives
		// name COLLATE LOCALIZED DESC.
		return fieldName + " COLLATE LOCALIZED " + (orderAsc ? "ASC" : "DESC");
	}

	public static void runSqlCommand(DatabaseConnection connection, String sqlCommand) throws SQLException {
		CompiledStatement compiledStatement =
				connection.compileStatement(sqlCommand, StatementBuilder.StatementType.EXECUTE, null, -1);
		compiledStatement.runExecute();
	}

	public static void addColumn(DatabaseConnection connection, String tableName, String columnName, String columnType, Boolean nullable, String newColumnDefaultValue) throws SQLException {
		// A null nullable leaves out the null clause and a null default leaves out DEFAULT. For
		// example, ("T", "C", "INTEGER", false, "0") gives ALTER TABLE T ADD COLUMN C INTEGER NOT
		// NULL DEFAULT 0, while a VARCHAR default is wrapped in single quotes.
		String ddl = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType
				+ (nullable != null ? " " + (nullable ? "NULL" : "NOT NULL") : "") +
				(newColumnDefaultValue != null ? COLUMN_TYPE_TEXT.equals(columnType) ? " DEFAULT '" + newColumnDefaultValue + "'" : " DEFAULT " + newColumnDefaultValue : "");
		runSqlCommand(connection, ddl);
	}

	public static Date convertDate(String dateString) {
		// The six fraction digits are left unread, as SimpleDateFormat would take them for milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			return df.parse(dateString);
		} catch (ParseException e) {
			LogMessage.logException(e);
			// Parse failures are logged, then rethrown as Android's unchecked SQLException
			// carrying the input text.
			throw new android.database.SQLException("Error: cannot parse string to date '" + dateString + "'");
		}
	}

	public static String convertDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.getDefault());
		return df.format(date);
	}

	public static void convertDateTimeColumnToSfaDate(DatabaseConnection connection, String tableName, String columnName) throws SQLException {
		runSqlCommand(connection,
				"UPDATE " + tableName + " SET " + columnName + " = substr(replace(" + columnName + ", '-', ''),0, 9) where " + columnName + " IS NOT NULL");
	}

	public static void convertSfaDateColumnToDate(DatabaseConnection connection, String tableName, String columnName) throws SQLException {
		// Rebuilds yyyy-MM-dd from the eight digits and appends a fixed noon time with
		// milliseconds.
		runSqlCommand(connection,
				"UPDATE " + tableName + " SET " + columnName + " = (substr(" + columnName + ", 1,4) || '-' || substr(" + columnName + ", 5,2) || '-' || substr(" + columnName + ", 7,2) || ' 12:00:00.000') where " + columnName + " IS NOT NULL");
	}
}
