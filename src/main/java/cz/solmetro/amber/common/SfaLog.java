/*
 * Sends one log entry to any mix of three outputs chosen by a bit mask: Android logcat, an
 * appended text file at LOGFILE_PATH, and a LogMessage row saved through the application's DAO.
 * Every convenience overload funnels into the five-argument log method, and the logException
 * overloads first fold the exception's message and stack trace into the text before doing the
 * same. The only shared state is the static rank counter and the file path. If the database save
 * fails, the entry and the failure are written to the file instead.
 */
package cz.solmetro.amber.common;

import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.LogMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.UUID;

public class SfaLog {
	public enum LogType {
		DEBUG, INFO, WARNING, ERROR
	}

	/**
	 * Targets are distinct bits and may be combined, so the sums below equal bitwise ORs:
	 * TARGET_ALL is 1+2+4 = 7 and TARGET_DEFAULT is 1+4 = 5 (logcat and database, no file).
	 */
	public static final int TARGET_SYSTEMLOG = 1;
	public static final int TARGET_LOGFILE = 2;
	public static final int TARGET_DBLOG = 4;
	public static final int TARGET_ALL = TARGET_SYSTEMLOG + TARGET_LOGFILE + TARGET_DBLOG;
	public static final int TARGET_DEFAULT = TARGET_SYSTEMLOG + TARGET_DBLOG;

	// Synchronization category for LogMessage
	static public final String CATEGORY_SYNCHRONIZATION = "Synchronization";
	static public final String CATEGORY_GENERAL = "General";

	/**
	 * Per-process sequence stamped on database entries so entries created within the same clock
	 * millisecond still have an order.
	 */
	private static int lastRank = 0;

	/**
	 * Must be set before any call that includes TARGET_LOGFILE; the file branch builds a File from
	 * it directly.
	 */
	public static String LOGFILE_PATH;

	public static void log(LogType type, String message) {
		log(type, CATEGORY_GENERAL, message, null);
	}

	public static void log(LogType type, String message, int logTarget) {
		log(type, CATEGORY_GENERAL, message, null, logTarget);
	}

	public static void log(LogType type, String message, UUID objectId) {
		log(type, CATEGORY_GENERAL, message, objectId);
	}

	/**
	 * Log to category to SystemLog and DatabaseLog
	 */
	public static void log(LogType type, String category, String message, UUID objectId) {
		log(type, category, message, objectId, TARGET_DEFAULT);
	}

	/**
	 * Log to category to the given targets
	 */
	public static void log(LogType type, String category, String message, UUID objectId, int logTarget) {
		Date logDate = new Date();
		// Post-increment, so the first call gets rank 0; the counter advances on every call, even
		// when the database target is not selected.
		int rank = lastRank++;

		// Each target is tested independently, so a mask of 7 runs all three branches in this
		// order: logcat, file, database.
		if ((logTarget & TARGET_SYSTEMLOG) > 0) {
			String logMessage = "";
			if (objectId != null)
				logMessage = category + " / " + objectId.toString() + " / " + message;
			else
				logMessage = category + " / " + message;

			switch (type) {
				case DEBUG :
					Log.d("SFA", logMessage);
					break;
				case INFO :
					Log.i("SFA", logMessage);
					break;
				case WARNING :
					Log.w("SFA", logMessage);
					break;
				// ERROR, and any other type, goes to the error level.
				default :
					Log.e("SFA", logMessage);
					break;
			}
		}

		if ((logTarget & TARGET_LOGFILE) > 0) {
			String logMessage = "";
			if (objectId != null)
				logMessage = category + " / " + objectId.toString() + " / " + message;
			else
				logMessage = category + " / " + message;

			try {
				// Creates missing parent directories and the file itself before opening it, so a
				// first write to a new path does not fail.
				File logFile = new File(LOGFILE_PATH);
				File logDir = logFile.getParentFile();
				if (logDir != null) {
					logDir.mkdirs();
				}
				if (!logFile.exists()) {
					logFile.createNewFile();
				}

				FileWriter fileWriter = new FileWriter(logFile, true);
				try {
					// Appends, with no separator or line break between them, the date part only
					// (getDateInstance omits the time), the type name and the message text.
					fileWriter.append(DateFormat.getDateInstance().format(logDate));
					fileWriter.append(type.toString());
					fileWriter.append(logMessage);
				} finally {
					fileWriter.close();
				}
			} catch (IOException e) {
				Log.e("SFA", "SfaLog logToFile " + e.getMessage());
			}
		}

		// The entry keeps the original message without the category and object id prefix used by
		// the other two targets.
		if ((logTarget & TARGET_DBLOG) > 0) {
			try {
				LogMessage logMessage = new LogMessage();
				logMessage.setDate(logDate);
				logMessage.setRank(rank);
				logMessage.setType(type);
				logMessage.setCategory(category);
				logMessage.setObjectId(objectId);
				logMessage.setMessage(message);
				Application.getInstance().getDao(LogMessage.class).save(logMessage);
			} catch (Exception e) {
				Log.e("SFA", "MessageLog save " + e.getMessage());
				// Pokud dojde k chybě při ukládání zprávy do DB logu, budeme alespoň mít záznam v logovacím souboru
				SfaLog.log(type, category, message, objectId, TARGET_LOGFILE);
				SfaLog.log(LogType.ERROR, category, "MessageLog save " + e.getMessage(), null, TARGET_LOGFILE);
			}
		}
	}

	/**
	 * Log error to category to SystemLog and DatabaseLog
	 */
	public static void logException(LogType type, String message, Exception e) {
		logException(type, CATEGORY_GENERAL, message, null, e, TARGET_DEFAULT);
	}

	/**
	 * Log error to category to the given targets
	 */
	public static void logException(LogType type, String message, Exception e, int logTarget) {
		logException(type, CATEGORY_GENERAL, message, null, e, logTarget);
	}

	/**
	 * Log exception message with objectId, log to SystemLog and DatabaseLog
	 */
	public static void logException(LogType type, String message, UUID objectId, Exception e) {
		logException(type, CATEGORY_GENERAL, message, objectId, e, TARGET_DEFAULT);
	}

	/**
	 * Log exception to SystemLog and DatabaseLog
	 */
	public static void logException(LogType type, String category, String message, UUID objectId, Exception e) {
		logException(type, category, message, objectId, e, TARGET_DEFAULT);
	}

	/**
	 * Log exception message with objectId, log to the given targets
	 */
	public static void logException(LogType type, String category, String message, UUID objectId, Exception e, int logTarget) {
		// With a non-null exception the text becomes message + " Message: " + its message (only
		// when that is non-null) + "StackTrace: " + the printed trace; a null exception logs the
		// message unchanged.
		if (e != null) {
			if (e.getMessage() != null)
				message += " Message: " + e.getMessage();
			message += "StackTrace: " + getStackTrace(e);
		}
		SfaLog.log(type, category, message, objectId, logTarget);
	}

	/**
	 * Captures the printStackTrace output, including causes, into a String by printing into an
	 * in-memory writer.
	 */
	private static String getStackTrace(Throwable aThrowable) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

}
