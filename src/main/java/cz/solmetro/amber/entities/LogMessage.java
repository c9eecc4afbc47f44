package cz.solmetro.amber.entities;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.common.SfaLog;
import cz.solmetro.amber.dao.Db;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.utils.StringBuilderEx;

import flexjson.JSON;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poznamka, uklada se na server.
 */
@DatabaseTable(tableName = LogMessage.TABLE_NAME)
public class LogMessage extends UploadableEntity implements Serializable {

	private static final long serialVersionUID = 1207216487610358328L;

	/**
	 * Nazev tabulky v databaze.
	 */
	public static final String TABLE_NAME = "tblLogMessage";

	public static final String CATEGORY_GENERAL = "General";
	
	public static final String CATEGORY_SYNCHRONIZATION = "Synchronization";
	
	@Override
	@JSON(include=false)
	public boolean isSaveBroadcastAllowed() {
		return false;
	}
	
	/**
	 * Does nothing; incoming JSON never changes a stored log message.
	 */
	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException {
	}
	
	/**
	 * Nazev sloupce v databazi pro Id.
	 */
	public static final String COLUMN_OBJECT_ID = "objectId";
	/**
	 * Nazev sloupce v databazi pro Datum.
	 */
	public static final String COLUMN_DATE = "date";
	/**
	 * Nazev sloupce v databazi pro Typ logu.
	 */
	public static final String COLUMN_TYPE = "type";
	/**
	 * Nazev sloupce v databazi pro Kategorii.
	 */
	public static final String COLUMN_CATEGORY = "category";
	/**
	 * Nazev sloupce v databazi pro Zpravu.
	 */
	public static final String COLUMN_MESSAGE = "message";
	/**
	 * Nazev sloupce v databazi pro Poradi logu.
	 */
	public static final String COLUMN_RANK = "rank";
	
	/**
	 * Datum zalozeni poznamky
	 */
	@DatabaseField(canBeNull = false, columnName=COLUMN_DATE)
	private Date date;

	
	@JSON(include=true)
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	
	/**
	 * Poradi informace vzhledem k jine informaci ve stejnem casu.
	 */
	@DatabaseField(canBeNull = false, columnName=COLUMN_RANK)
	private int rank;

	@JSON(include=true)
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
	/**
	 * Typ logu (chyba, varovani, info).
	 */
	@DatabaseField(canBeNull = false, columnName=COLUMN_TYPE)
	private SfaLog.LogType type;

	@JSON(include=true)
	public SfaLog.LogType getType() {
		return type;
	}

	public void setType(SfaLog.LogType type) {
		this.type = type;
	}
	
	
	/**
	 * Logovaci kategorie - identifikuje kontext, ve kterem byla tato zprava
	 * vytvorena (napr. aplikace, synchronizace, okno).
	 */
	@DatabaseField(canBeNull = false, columnName=COLUMN_CATEGORY)
	private String category;
	
	@JSON(include=true)
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Volitelny identifikator objektu, ktereho se 
	 * tato zprava tyka (napr. synchronizace objektu).
	 */
	@DatabaseField(columnName=COLUMN_OBJECT_ID)
	private UUID objectId;

	@JSON(include=true)
	public UUID getObjectId() {
		return objectId;
	}

	public void setObjectId(UUID objectId) {
		this.objectId = objectId;
	}	
	
	/**
	 * Textovy obsah zpravy.
	 */
	@DatabaseField(canBeNull = false, columnName=COLUMN_MESSAGE)
	private String message;

	@JSON(include=true)
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Must be set before logToFile can write anything; null turns the file fallback off.
	 */
	public static String LOG_FILENAME = null;

	/**
	 * poradi pro logovane prvky (prvky uvnitr jedne udalosti)
	 */
	private static int lastRank = 0;
	
	/**
	 * Buffer of messages for one Db connection while its transactions are nested. The depth starts
	 * at 1 because the object is created by the first transactionBegin.
	 */
	public static class WaitingLog {
		private int _nesting;
		private List<LogMessage> _logQueue;
		
		public WaitingLog() {
			_nesting = 1;
			_logQueue = new ArrayList<LogMessage>();
		}
		
		public void incNested() {
			_nesting++;
		}
		
		/**
		 * Returns the remaining depth. 0 means the outermost transaction has ended.
		 */
		public int decNested() {
			_nesting--;
			return _nesting;
		}
		
		public void addLog(LogMessage message) {
			_logQueue.add(message);
		}
		
		/**
		 * Saves the whole queue in one transaction. The transaction is committed only if every
		 * save succeeds; otherwise none of the queued messages are kept. Save errors are not
		 * passed to the caller. An empty queue returns before any transaction is opened.
		 */
		public void saveLogs() {
			if (_logQueue.size() == 0) return;
			SQLiteDatabase db = DbAdapter.getInstance().getDb().getWritableDatabase();
			db.beginTransactionNonExclusive();
			boolean transactionSuccessful = false;
			try {
				for (LogMessage message : _logQueue) {
					Application.getInstance().getDao(LogMessage.class).save(message);
				}
				transactionSuccessful = true;
			}
			catch (Exception ex) {
				
			}
			finally {
				// setTransactionSuccessful must run before endTransaction; without it
				// endTransaction rolls the saves back.
				if (transactionSuccessful) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Pro kazdou casovou udalost logu je vytvoren objekt WaitingLog, ktery
	 * do vytvoreni nove udalosti akumuluje ostatni loggy. Pole je indexovane
	 * objektem Db, ktery prestavuje pripojeni do databaze.
	 */
	private static Map<Db, WaitingLog> _waitingLogs = new HashMap<Db, WaitingLog>();
	
	/**
	 * Vlozi novou poznamku do databaze
	 * @param type
	 * @param category
	 * @param objectId
	 * @param message
	 */
	public static void log(SfaLog.LogType type, String category, String objectId, String message) {
		try {
		
			LogMessage logMessage = new LogMessage();
			logMessage.setDate(new Date());
			// Rank orders messages that share the same Date. The counter is static, starts at 0
			// and grows by one per message for the life of the process.
			logMessage.setRank(lastRank++);
			logMessage.setType(type);
			logMessage.setCategory(category);
			// A null objectId is stored as null. A non-UUID string makes UUID.fromString throw,
			// which sends the message to the file fallback.
			logMessage.setObjectId((objectId == null) ? null : UUID.fromString(objectId));
			logMessage.setMessage(message);		
			
			// Messages are buffered only while a transaction is open on the current Db connection.
			// Then they are written after the outermost transactionEnd, in a transaction of their
			// own, not inside the caller's transaction. Otherwise each message is saved at once.
			Db currentDb = DbAdapter.getInstance().getDb();
			WaitingLog waitingLog;
			synchronized (LogMessage.class) {
				waitingLog = _waitingLogs.get(currentDb);
				if (waitingLog != null) {
					waitingLog.addLog(logMessage);
				}
			}
			if (waitingLog == null) {
				Application.getInstance().getDao(LogMessage.class).save(logMessage);
			}
			
		}
		catch (Exception ex) {
			// Any failure, including an objectId that is not a valid UUID string, ends here. The
			// message then goes to logcat and to the file in LOG_FILENAME, and nothing reaches the
			// caller.
			android.util.Log.e("CRM", "Log.save " + ex.getMessage());
			logToFile(type, category, objectId, message, ex);
		}
	}

	/**
	 * Vlozi novou poznamku do databaze (jiz nemusi byt prevedeno na string)
	 * @param type
	 * @param category
	 * @param objectId
	 * @param message
	 */
	public static void log(SfaLog.LogType type, String category, UUID objectId, String message) {
		// The UUID overloads call objectId.toString(), so a null UUID throws NullPointerException
		// here, outside log's catch. Only the String overloads accept a null objectId.
		log(type, category, objectId.toString(), message);
	}
	
	/**
	 * Vlozi novou poznamku do databaze bez identifikatoru objektu
	 * @param type
	 * @param category
	 * @param message
	 */
	public static void log(SfaLog.LogType type, String category, String message) {
		// The cast selects the String overload; a bare null would be ambiguous between the String
		// and UUID versions.
		log(type, category, (String)null, message);
	}
	
	/**
	 * Vlozi do databaze novou poznamku s univerzalni kategorii
	 * @param type
	 * @param objectId
	 * @param message
	 */
	public static void log(SfaLog.LogType type, UUID objectId, String message) {
		log(type, LogMessage.CATEGORY_GENERAL, objectId.toString(), message);
	}	
	
	/**
	 * Vlozi do databaze novou poznamku bez identifikatoru objektu a s univerzalni kategorii
	 * @param type
	 * @param message
	 */
	public static void log(SfaLog.LogType type, String message) {
		log(type, LogMessage.CATEGORY_GENERAL, message);
	}	
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logDebug(String category, String objectId, String message) {
		// Written to logcat before the database, so the text appears even if storing fails.
		android.util.Log.d("CRM", message);
		log(SfaLog.LogType.DEBUG, category, objectId, message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logDebug(String category, UUID objectId, String message) {
		logDebug(category, objectId.toString(), message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param message
	 */
	public static void logDebug(String category, String message) {
		logDebug(category, (String)null, message);
	}
	
	public static void logDebug(UUID objectId, String message) {
		logDebug(LogMessage.CATEGORY_GENERAL, objectId.toString(), message);
	}
	
	public static void logDebug(String message) {
		logDebug(LogMessage.CATEGORY_GENERAL, message);
	}
	
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logInfo(String category, String objectId, String message) {
		android.util.Log.i("CRM", message);
		log(SfaLog.LogType.INFO, category, objectId, message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logInfo(String category, UUID objectId, String message) {
		logInfo(category, objectId.toString(), message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param message
	 */
	public static void logInfo(String category, String message) {
		logInfo(category, (String)null, message);
	}
	
	public static void logInfo(UUID objectId, String message) {
		logInfo(LogMessage.CATEGORY_GENERAL, objectId.toString(), message);
	}
	
	public static void logInfo(String message) {
		logInfo(LogMessage.CATEGORY_GENERAL, message);
	}
	
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logWarning(String category, String objectId, String message) {
		android.util.Log.w("CRM", message);
		log(SfaLog.LogType.WARNING, category, objectId, message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logWarning(String category, UUID objectId, String message) {
		logWarning(category, objectId.toString(), message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param message
	 */
	public static void logWarning(String category, String message) {
		logWarning(category, (String)null, message);
	}
	

	public static void logWarning(UUID objectId, String message) {
		logWarning(LogMessage.CATEGORY_GENERAL, objectId.toString(), message);
	}
	
	public static void logWarning(String message) {
		logWarning(LogMessage.CATEGORY_GENERAL, message);
	}
	
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logError(String category, String objectId, String message) {
		android.util.Log.e("CRM", message);
		log(SfaLog.LogType.ERROR, category, objectId, message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message
	 */
	public static void logError(String category, UUID objectId, String message) {
		logError(category, objectId.toString(), message);
	}
	
	/**
	 * Vlozi novou poznamku do system logu a do databaze.
	 * @param category identifikator kategorie zpravy
	 * @param message
	 */
	public static void logError(String category, String message) {
		logError(category, (String)null, message);
	}
	
	public static void logError(UUID objectId, String message) {
		logError(LogMessage.CATEGORY_GENERAL, objectId.toString(), message);
	}
	
	
	public static void logError(String message) {
		logError(LogMessage.CATEGORY_GENERAL, message);
	}
	
	/**
	 * Zaloguje vyjimku
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message textova zprava
	 * @param t vyjimka
	 */
	public static void logException(String category, String objectId, String message, Throwable t) {
		// The same combined text, made of the message, the exception message and the stack trace,
		// goes to logcat under the category tag and is stored as ERROR.
		String errorToLog = composeException(message, t);
		logExceptionToLogCat(category, errorToLog);
		log(SfaLog.LogType.ERROR, category, objectId, errorToLog);
	}
	
	/**
	 * Zaloguje vyjimku
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message textova zprava
	 * @param t vyjimka
	 */
	public static void logException(String category, UUID objectId, String message, Throwable t) {
		logException(category, objectId.toString(), message, t);
	}
	
	/**
	 * Zaloguje vyjimku
	 * @param category identifikator kategorie zpravy
	 * @param message textova zprava
	 * @param t vyjimka
	 */
	public static void logException(String category, String message, Throwable t) {
		logException(category, (String)null, message, t);
	}
	
	/**
	 * Zaloguje vyjimku
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param message textova zprava
	 * @param t vyjimka
	 */
	public static void logException(UUID objectId, String message, Throwable t) {
		logException(LogMessage.CATEGORY_GENERAL, objectId.toString(), message, t);
	}
	
	public static void logException(String message, Exception ex) {
		logException(LogMessage.CATEGORY_GENERAL, message, ex);
	}
	
	/**
	 * Zaloguje vyjimku
	 * @param category identifikator kategorie zpravy
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param t vyjimka
	 */
	public static void logException(String category, UUID objectId, Throwable t) {
		logException(category, objectId.toString(), "", t);
	}
	
	/**
	 * Zaloguje vyjimku
	 * @param objectId volitelny identifikator objektu, ktereho se zprava tyka
	 * @param t vyjimka
	 */
	public static void logException(UUID objectId, Throwable t) {
		logException(LogMessage.CATEGORY_GENERAL, objectId.toString(), "", t);
	}
		
	/**
	 * Zaloguje vyjimku
	 * @param t vyjimka
	 */
	public static void logException(Throwable t) {
		logException(LogMessage.CATEGORY_GENERAL, "", t);
	}
	
	/**
	 * Parts are appended with a newline separator. A null Throwable leaves only the message, and
	 * an exception without a message gets no "Message:" part.
	 */
	private static String composeException(String message, Throwable t) {
		
		StringBuilderEx errorToLog = new StringBuilderEx(message);
		errorToLog.setSeparator("\n");
			
	    if (t != null) {
	    	
	    	if (t.getMessage() != null) {
	    		errorToLog.append("Message: " + t.getMessage());
	    	}
	    	
	    	errorToLog.append("StackTrace: " + getStackTrace(t));
			
	    }
		
		return errorToLog.toString();
	}
	
	/**
	 * Vraci vypis exception
	 * @param t
	 * @return
	 */
	private static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
	    t.printStackTrace(pw);
	    return sw.toString();
	}
	
	/**
	 * Zapise do souboru, ktery soubor byl nastaven v LOG_FILENAME
	 * @param type
	 * @param category
	 * @param objectId
	 * @param message
	 * @param ex
	 */
	public static void logToFile(SfaLog.LogType type, String category, String objectId, String message, Exception ex) {
		
		// Without a file name the fallback only warns in logcat, and the message is lost.
		if (LOG_FILENAME == null) {
			Log.w(LogMessage.class.getSimpleName(), "Name of log file is not specified");
			return;
		}
		
		try {
            File logFile = new File(LOG_FILENAME);
            String date_format = DateFormat.getDateInstance().format(new Date());
            logFile.getParentFile().mkdirs();
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opened in append mode so earlier entries stay. The parts are written one after
            // another with no separators.
            FileWriter f = new FileWriter(logFile, true);
            try {
            f.append(date_format);
            f.append("Error during write to Log table.");
            f.append(ex.getMessage());
            f.append(getStackTrace(ex));
            f.append("Original message to log:");
            f.append(type.toString());
            f.append(category);
            if (objectId != null) {
            	f.append(objectId);
            }
            f.append(message);
            } finally {
            f.close();
            }
        } catch (IOException ioe) {
            android.util.Log.e("CRM", "Log.log " + ioe.getMessage());
        }
	}
	
	/**
	 * Po zapoceti transakce je zalozen objekt WaitingLog, ktery zachycuje vsechny logy
	 * vytvorene v ramci sekvence transakci s odlozenim zapisem do databaze.
	 * @param db
	 */
	public static synchronized void transactionBegin(Db db) {
		WaitingLog waitingLog = _waitingLogs.get(db);
		if (waitingLog == null) {
			_waitingLogs.put(db, new WaitingLog());
		}
		else {
			waitingLog.incNested();
		}
	}
	
	/**
	 * Po dokonceni transakce je ulozena WaitingLog do databaze.
	 * @param db
	 */
	public static void transactionEnd(Db db) {
		// Requires an earlier transactionBegin for this db; otherwise the lookup yields null and
		// decNested throws NullPointerException.
		WaitingLog waitingLog;
		synchronized (LogMessage.class) {
			waitingLog = _waitingLogs.get(db);
			// Only the end of the outermost transaction flushes. Removing the entry makes later log
			// calls save immediately again.
			if (waitingLog.decNested() != 0) {
				return;
			}
			_waitingLogs.remove(db);
		}
		waitingLog.saveLogs();
	}
	
	/**
	 * Vytiskne text do LogCatu na vice radku.
	 * @param exceptionText
	 */
	private static void logExceptionToLogCat(String category, String exceptionText) {
		// Logcat truncates long entries, so the text is split recursively into chunks of at most
		// 4000 characters. For example, 9000 characters give entries of 4000, 4000 and 1000.
		final int max = 4000;
		if (exceptionText.length() > max) {
			android.util.Log.e(category, exceptionText.substring(0, max));
			logExceptionToLogCat(category, exceptionText.substring(max));
		}
		else {
			android.util.Log.e(category, exceptionText);
		}
	}

	@Override
	public void finishUpload() {
		this.setNotChanged();
	}
}
