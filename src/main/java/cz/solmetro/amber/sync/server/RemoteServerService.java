/*
 * Client for a sync server's HTTP endpoints: each public method builds a URL with UrlBuilder for
 * one action name and tenant, then sends it through the private getResponse overloads. Those
 * overloads all funnel into the generic getResponse, which retries getSingleResponse under a
 * ReconnectionCounter and reports progress through a FeedbackSender. getSingleResponse opens a
 * fresh HttpURLConnection per attempt, writes any request body, maps the status code to an
 * exception in checkResponse, and only then reads the body. Pluggable IOutputWriter and
 * IInputReader objects decide whether the body comes from or goes to a string or a file.
 * Credentials and timeouts are the only state shared across calls.
 */
package cz.solmetro.amber.sync.server;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cz.solmetro.amber.CoreConfig;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.exceptions.InternalServerErrorException;
import cz.solmetro.amber.sync.exceptions.InvalidServerURLException;
import cz.solmetro.amber.sync.exceptions.LoginException;
import cz.solmetro.amber.sync.exceptions.RejectedException;
import cz.solmetro.amber.sync.exceptions.ServerAvailabilityException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;
import cz.solmetro.amber.sync.exceptions.SyncServerNoContentException;
import cz.solmetro.amber.sync.exceptions.UrlNotFoundException;
import cz.solmetro.amber.sync.items.IFeedbackListener;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.MessageType;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounter;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounterProvider;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.sync.setup.definition.SetupDefinitionSerializer;
import cz.solmetro.amber.sync.utils.DeviceInfo;
import cz.solmetro.amber.sync.utils.SyncQueueCheckResult;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.TextUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no connection between calls, so every request, and every retry of it, opens and
 * disconnects its own HttpURLConnection.
 */
public class RemoteServerService
{
	private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";

	/**
	 * Used to resolve progress message strings and to write the failed upload log in uploadData.
	 */
	private final Context _context;
	private final String _userName;
	private final String _password;
	private final ReconnectionCounterProvider _reconnectionCounterProvider;
	private final Sleeper _sleeper;

	/**
	 * Read through the getters for each new connection, so a setter call changes only requests
	 * made after it.
	 */
	private int _connectionTimeoutMs;
	private int _readTimeoutMs;

	public RemoteServerService(Context context, ReconnectionCounterProvider reconnectionCounterProvider, Sleeper sleeper, String userName, String password)
	{
		super();

		this._context = context;
		this._reconnectionCounterProvider = reconnectionCounterProvider;
		this._sleeper = sleeper;
		this._userName = userName;
		this._password = password;

		setConnectionTimeout(CoreConfig.connectionTimeout);
		setReadTimeout(CoreConfig.socketTimeout);
	}

	public int getConnectionTimeout()
	{
		return _connectionTimeoutMs;
	}

	public void setConnectionTimeout(int connectionTimeoutMs)
	{
		this._connectionTimeoutMs = connectionTimeoutMs;
	}

	public int getReadTimeout()
	{
		return _readTimeoutMs;
	}

	public void setReadTimeout(int readTimeoutMs)
	{
		this._readTimeoutMs = readTimeoutMs;
	}

	/**
	 * Succeeds only when the whole response body equals exactly "Ping"; any other text, including
	 * extra whitespace, ends in a generic exception. No Authorization header is sent.
	 */
	public void ping(ITenant tenant, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("Ping", tenant);
		String response = getStringResponse(url.build(), false, feedbackListener);
		if (!response.equals("Ping"))
			throw new Exception("Invalid ping response");
	}

	public void ping(ITenant tenant, IFeedbackListener feedbackListener, String syncUrlSubpart) throws Exception
	{
		UrlBuilder url = new UrlBuilder("Ping", tenant);
		// An empty syncUrlSubpart is passed to baseUrl as null rather than as an empty string.
		String response = getStringResponse(url
				.baseUrl(syncUrlSubpart.isEmpty() ? null : syncUrlSubpart)
				.build(), false, feedbackListener);
		if (!response.equals("Ping"))
			throw new Exception("Invalid ping response");
	}

	/**
	 * The server answers with a UUID when the credentials are accepted; the device description is
	 * posted as the request body.
	 */
	public void startSynchronization(UUID syncID, ITenant tenant, char syncMode, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("StartSynchronization", tenant);

		String syncRowsJson = getStringResponse(url.includeSessionId(syncID).includeUserName(_userName)
				.includeClientPlatform().includeClientAppModule().includeVersion().setSyncMode(syncMode)
				.includeClientDeviceName()
				.build(), true, getDeviceInfo(), feedbackListener);

		// Any failure to parse the body as a UUID is reported as a LoginException, whatever text
		// the server actually returned.
		try	{
			UUID.fromString(syncRowsJson);
		} catch (Exception e) {
			// invalid UUID due to invalid credentials
			throw new LoginException();
		}
	}

	/**
	 * flexjson adds a "class" property by default; excluding it keeps the Java type name out of
	 * the posted JSON.
	 */
	private String getDeviceInfo() {
		DeviceInfo deviceInfo = new DeviceInfo();
		return new JSONSerializer().exclude("class").serialize(deviceInfo);
	}

	public JSONObject getTableData(UUID syncID, ITenant tenant, String tableName, int page, long lastVersion, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("TableData", tenant);

		String gettingTableData = getStringResponse(url.includeSessionId(syncID)
				.setParameter2(tableName)
				.setLastSyncRowVersion(lastVersion)
				.setPage(page)
				.build(), true, feedbackListener);

		// Fails with a ClassCastException if the body's top-level value is a JSON array rather
		// than an object.
		return (JSONObject)convertResponseToJson(gettingTableData);
	}

	/**
	 * Fetches the same TableData page as getTableData but scans the raw text instead of parsing
	 * it, and returns only TotalRowsCount, HasNextPage and a Rows array whose length is the
	 * estimated row count.
	 */
	public JSONObject getTableDataInfo(UUID syncID, ITenant tenant, String tableName, int page, long lastVersion, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder urlBuilder = new UrlBuilder("TableData", tenant);

		String response = getStringResponse(urlBuilder.includeSessionId(syncID)
				.setParameter2(tableName)
				.setLastSyncRowVersion(lastVersion)
				.setPage(page)
				.build(), true, feedbackListener);

		JSONObject result = new JSONObject();
		int idx = response.indexOf("TotalRowsCount");
		// 16 skips the 14 letters of TotalRowsCount plus the closing quote and colon. For example,
		// in "TotalRowsCount": 42, the substring starts at the space before 42, and the window
		// holds at most 20 characters.
		String countString = response.substring(idx + 16, Math.min(response.length() - 1, idx + 36));

		// Cutting at the first comma leaves " 42" in the example, which trim turns into 42; the
		// value must therefore be followed by a comma within the 20-character window.
		countString = countString.substring(0, countString.indexOf(","));
		int totalRows = Integer.parseInt(countString.trim());

		result.put("TotalRowsCount", totalRows);

		// Plain text match that needs exactly one space after the colon; "HasNextPage":true
		// without the space yields false.
		if (response.indexOf("HasNextPage\": true") >= 0)
		{
			result.put("HasNextPage", true);
		} else
		{
			result.put("HasNextPage", false);
		}
		int idx2 = 0;
		int loops = 0;

		// Counts row objects by their "}," separators, then adds one for the last object, which
		// has no trailing comma. For example {..},{..},{..} contains two separators, giving loops
		// = 3. The scan covers the whole response, not just the Rows array.
		if (totalRows > 0)
		{
			//find json objects in array
			while (idx2 != -1)
			{
				idx2 = response.indexOf("},", idx2);
				if (idx2 != -1)
				{
					loops++;
					idx2 += 2;
				}
			}
			loops++;
		}

		// The array only carries a count: its entries are the placeholder integers 0..loops-1, not
		// row data.
		JSONArray rows = new JSONArray();
		for (int i = 0; i < loops; i++)
		{
			rows.put(i);
		}
		result.put("Rows", rows);
		return result;
	}

	public JSONObject getSyncRangeContent(UUID syncID, ITenant tenant, String tableName, int page, long lastVersion, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("SyncRangeContent", tenant);

		String gettingTableData = getStringResponse(url
				.includeSessionId(syncID)
				.setParameter2(tableName)
				.setLastSyncRowVersion(lastVersion)
				.setPage(page)
				.withCompleteSyncRowInfo()
				.build(), true, feedbackListener);

		return (JSONObject)convertResponseToJson(gettingTableData);
	}

	public long getTimeStamp(UUID syncID, ITenant tenant, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("TimeStamp", tenant);

		String jsonResult = getStringResponse(url.includeSessionId(syncID).build(), true, feedbackListener);
		JSONArray result = (JSONArray)convertResponseToJson(jsonResult);
		// Expects a JSON array and takes the long RV field of its first element.
		return result.getJSONObject(0).getLong("RV");
	}

	public int getUpdateVersion(UUID syncID, ITenant tenant, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("UpdateVersion", tenant);

		String result = getStringResponse(url.addParameter1("AndroidAppVersion")
				.includeSessionId(syncID)
				.includeClientAppModule()
				.includeClientPlatform()
				.includeClientAppEdition()
				.build(), true, feedbackListener);
		// The entire response body must be a bare integer, or NumberFormatException is thrown.
		return Integer.parseInt(result);
	}

	public void downloadBlob(UUID syncID, ITenant tenant, UUID blobID, File targetFile, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("Blob", tenant);

		getFileResponse(url
				.withSessionId(syncID)
				.setParameter2(blobID.toString())
				.build(), true, targetFile, feedbackListener);
	}

	public void downloadPackage(ITenant tenant, File targetFile, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("UpdatePackage", tenant);

		getFileResponse(url
				.includeClientAppModule()
				.includeClientAppEdition()
				.build(), true, targetFile, feedbackListener);
	}

	/**
	 * If an InternalServerErrorException gets out of the retry loop in getResponse, the posted
	 * data is saved to a local file named with the user name and a timestamp, and the same
	 * exception is then rethrown.
	 */
	public void uploadData(UUID syncID, ITenant tenant, String data, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("UploadData", tenant);

		try
		{
			getResponse(url.includeSessionId(syncID).build(), true, data, feedbackListener);
		} catch (InternalServerErrorException error)
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
				String fileName = "bug76482-" + _userName + "-" + dateFormat.format(new Date()) + ".uploadlog";
				FileUtils.createFile(_context, fileName, data);
			} catch (IOException e)
			{
                // A failure to write the log file is only logged, so the caller still receives the
                // original server error rather than the IOException.
                Log.e("CRM", "Cannot create file with error message", e);
			}
			throw error;
		}
	}

	public void uploadBlobFile(UUID syncID, ITenant tenant, UUID imageContentId, File file, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("UploadBlobFile", tenant);
		// The image is sent as raw bytes with Content-Type image/jpeg, and the content id goes
		// into the URL.
		getResponse(url
				.addParameter1(imageContentId.toString())
				.includeSessionId(syncID)
				.build(), true, file, "image/jpeg", feedbackListener);
	}

	public void uploadFile(ITenant tenant, File file, String category, String encodedPath, IFeedbackListener feedbackListener) throws Exception
	{
		// This call takes no session, so the literal text NULL is used as the session id.
		String fileName = file.getName();
		UrlBuilder url = new UrlBuilder("UploadFile", tenant);
		// Every dot in the name is replaced, so report.v2.pdf is sent as report!!!v2!!!pdf in the
		// URL.
		fileName = fileName.replace(".", "!!!");
		// encodedPath goes into the requestContentType slot, so it is sent as the Content-Type
		// header value.
		getResponse(url.addParameter1(category).addParameter1(fileName).includeSessionId("NULL").build(), true, file, encodedPath, feedbackListener);
	}

	public void finishSynchronization(UUID syncID, ITenant tenant, SyncResult syncResult, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("FinishSynchronization", tenant);

		// The SyncResult's JSON data is serialized with flexjson and posted; the response body is
		// not read.
		getResponse(url.includeSessionId(syncID).build(), true, new JSONSerializer().serialize(syncResult.getJsonData()), feedbackListener);
	}

	public SetupDefinition getSyncSetupDefinition(UUID syncID, ITenant tenant, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("GetSyncSetupDefinition", tenant);

		String response = getStringResponse(url.includeSessionId(syncID).build(), true, feedbackListener);
		return new SetupDefinitionSerializer().deserialize(response);
	}

	public void setSyncSetupDefinition(UUID syncID, ITenant tenant, SetupDefinition setup, IFeedbackListener feedbackListener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("SetSyncSetupDefinition", tenant);

		getResponse(url.includeSessionId(syncID).build(), true, new SetupDefinitionSerializer().serialize(setup), feedbackListener);
	}

	public JSONObject customRequest(ITenant tenant, String index, String query, IFeedbackListener listener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("CustomRequest", tenant);
		return customRequest(url.setIndex(index).build(), query, listener);
	}


	/**
	 * Posts the query text, with no Content-Type header, and parses the reply as a single JSON
	 * object. The URL is taken as given, so callers can reach any endpoint.
	 */
	public JSONObject customRequest(URL url, String query, IFeedbackListener listener) throws Exception
	{
		JSONObject result;
		StringOutputWriter stringOutput = new StringOutputWriter(query);
		result = (JSONObject)convertResponseToJson(getResponse(url, true, null, new StringInputReader(), stringOutput, listener));
		return result;
	}

	public SyncQueueCheckResult getSyncQueueCheck(UUID syncID, ITenant tenant, IFeedbackListener listener) throws Exception
	{
		UrlBuilder url = new UrlBuilder("SyncQueueCheck", tenant);
		String checkResult = getStringResponse(url.includeSessionId(syncID).build(), true, listener);
		return new JSONDeserializer<SyncQueueCheckResult>().deserialize(checkResult, SyncQueueCheckResult.class);
	}

	/**
	 * The void overloads pass a null reader, so the response is only status-checked and its body
	 * is never read.
	 */
	private void getResponse(URL url, boolean extraHeaders, String postData, IFeedbackListener feedbackListener) throws Exception
	{
		getResponse(url, extraHeaders, null, null, new StringOutputWriter(postData), feedbackListener);
	}

	private void getResponse(URL url, boolean extraHeaders, File postData, String encodedPath, IFeedbackListener feedbackListener) throws Exception
	{
		getResponse(url, extraHeaders, encodedPath, null, new FileOutputWriter(postData), feedbackListener);
	}

	private String getStringResponse(URL url, boolean extraHeaders, IFeedbackListener feedbackListener) throws Exception
	{
		return getResponse(url, extraHeaders, null, new StringInputReader(), null, feedbackListener);
	}

	private String getStringResponse(URL url, boolean extraHeaders, String postData, IFeedbackListener feedbackListener) throws Exception
	{
		return getResponse(url, extraHeaders, null, new StringInputReader(), new StringOutputWriter(postData), feedbackListener);
	}

	private File getFileResponse(URL url, boolean extraHeaders, File targetFile, IFeedbackListener feedbackListener) throws Exception
	{
		return getResponse(url, extraHeaders, null, new FileInputReader(targetFile), null, feedbackListener);
	}

	/**
	 * Retries one request until getSingleResponse returns. The do-while has no exit condition, so
	 * the only ways out are a return or an exception thrown from the body, such as from the
	 * counter's handleException. The retry limit and the choice of which errors end the loop
	 * therefore belong entirely to ReconnectionCounter.
	 */
	private <T> T getResponse(URL url, boolean extraHeaders, String requestContentType, IInputReader<T> handler, IOutputWriter postData, IFeedbackListener feedbackListener) throws Exception
	{
		FeedbackSender feedbackSender = new FeedbackSender(_context, feedbackListener);
		ReconnectionCounter reconnectionCounter = _reconnectionCounterProvider.createInstance();

		do
		{
			// Runs before every attempt, including the first, so the user sees either the initial
			// "sending" message or a retry warning.
			sendFeedback(reconnectionCounter, feedbackSender);
			if (_sleeper != null)
			{
				// The pause comes from the counter for the current attempt; with no Sleeper,
				// retries follow each other immediately.
				_sleeper.sleep(reconnectionCounter.getPause());
			}
			try
			{
				T result = getSingleResponse(url, extraHeaders, requestContentType, handler, postData);
				// Sent only after the body has been fully read, just before the result is
				// returned.
				feedbackSender.send(MessageType.INFO, R.string.sync_decodingdata);
				return result;
			} catch (SocketException e)
			{
				// server is not reachable
				logException(e, url);
				// Socket failures are wrapped as ServerAvailabilityException so the counter can
				// tell unreachable servers apart from other errors.
				reconnectionCounter.handleException(new ServerAvailabilityException(e));
			} catch (SocketTimeoutException e)
			{
				logException(e, url);
				reconnectionCounter.handleException(e);
			} catch (SyncServerException e)
			{
				logException(e, url);
				reconnectionCounter.handleException(e);
			} catch (UnknownHostException e)
			{
				// IP address cannot be resolved
				logException(e, url);
				// DNS failures are wrapped as InvalidServerURLException, marking the address
				// itself as the problem.
				reconnectionCounter.handleException(new InvalidServerURLException(e));
			} catch (Exception e)
			{
				logException(e, url);
				reconnectionCounter.handleException(e);
			}
		} while (true);
	}

	/**
	 * The steps must run in this order: write the body, then check the status, then read. Reading
	 * happens only for a 200 response, because checkResponse throws for every other code. The
	 * connection is disconnected whether the attempt succeeds or fails.
	 */
	private <T> T getSingleResponse(URL url, boolean extraHeaders, String requestContentType, IInputReader<T> handler, IOutputWriter postData) throws Exception
	{
		HttpURLConnection connection = createNewConnection(url, extraHeaders, requestContentType, _userName, _password);

		try
		{
			if (postData != null)
			{
				// setDoOutput must be called before getOutputStream. The writers close the stream,
				// which finishes the request body before getResponseCode is called.
				connection.setDoOutput(true);
				postData.write(new BufferedOutputStream(connection.getOutputStream()));
			}

			checkResponse(connection);

			T result = null;
			if (handler != null)
			{
				InputStream inputStream = new BufferedInputStream(connection.getInputStream());
				result = handler.read(inputStream);
			}

			return result;

		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	/**
	 * Attempt numbers start at 1. For attempt 3 a warning is shown with the value 2, the number of
	 * failed tries so far.
	 */
	private void sendFeedback(ReconnectionCounter reconnectionCounter, FeedbackSender feedbackSender)
	{
		if (reconnectionCounter.getConnectionAttempt() == 1)
		{
			feedbackSender.send(MessageType.INFO, R.string.sending_request_to_server);
		} else
		{
			feedbackSender.send(MessageType.WARNING, R.string.connection_to_server_error_waiting_with_counter, reconnectionCounter.getConnectionAttempt() - 1);
		}
	}

	/**
	 * Creates a new HttpURLConnection for the given URL with the configured timeouts,
	 * optional basic authorization and optional content type.
	 */
	private HttpURLConnection createNewConnection(URL url, boolean extraHeaders, String requestContentType, String userName, String password) throws IOException
	{
		HttpURLConnection newConnection = (HttpURLConnection)url.openConnection();
		// With redirects disabled, a 3xx answer is not followed; it reaches the last branch of
		// checkResponse and becomes a SyncServerException.
		newConnection.setInstanceFollowRedirects(false);
		newConnection.setConnectTimeout(getConnectionTimeout());
		newConnection.setReadTimeout(getReadTimeout());

		if (extraHeaders)
		{
			// extraHeaders only controls the Basic Authorization header; the content type is added
			// separately whenever one is given.
			newConnection.setRequestProperty("Authorization", getBasicAuthString(userName, password));
		}
		if (!TextUtils.isEmpty(requestContentType))
		{
			newConnection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, requestContentType);
		}

		return newConnection;
	}

	private void checkResponse(HttpURLConnection connection) throws Exception
	{
		int responseCode;
		String responseMessage;

		// pokud spojeni neni ziskano, je responseCode nastaven na -1
		// zaroven metoda GetResponseCode vytvori spojeni.
		try
		{
			responseCode = connection.getResponseCode();
		} catch (IOException e)
		{
			// An IOException whose message starts with "No auth" is treated as rejected
			// credentials rather than a network failure.
			if (e.getMessage() != null && e.getMessage().startsWith("No auth"))
			{
				throw new LoginException();
			} else
			{
				throw e;
			}
		}
		responseMessage = connection.getResponseMessage();
		if (responseCode == -1)
		{
			throw new Exception("Response from server is not valid");

		} else if (responseCode == HttpURLConnection.HTTP_OK)
		{
			return;// OK
		} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			throw new LoginException();
		} else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
		{
			throw new RejectedException(responseMessage);
		} else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
		{
			throw new SyncServerNoContentException();
		} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
		{
			throw new InternalServerErrorException();
		} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
		{
			throw new UrlNotFoundException();
		}

		// Any other status ends up here. A message starting with "Timeout expired" is rethrown as
		// SocketTimeoutException, so the retry loop handles it like a read timeout.
		if (!responseMessage.startsWith("Timeout expired"))
		{

			InputStream stream = connection.getErrorStream();
			String errorMessage = connection.getErrorStream() != null ? TextUtils.convertStreamToString(stream) : "";
			// The status line and the error-stream body are both kept. For example, a 302 with
			// message "Found" becomes "Found (302)".
			throw new SyncServerException(responseMessage + " (" + responseCode + ")", errorMessage);
		}

		throw new SocketTimeoutException();
	}

	private String getBasicAuthString(String userName, String password)
	{
		// NO_WRAP keeps the encoded value on a single line, as a header value requires. getBytes
		// uses the platform default charset.
		return "Basic " +
				Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Returns whatever top-level value the text holds, a JSONObject or a JSONArray, so callers
	 * must cast to the type they expect.
	 */
	private Object convertResponseToJson(String response) throws JSONException
	{
		JSONTokener jsonTokener = new JSONTokener(response);
		return jsonTokener.nextValue();
	}

	private void logException(Exception exception, URL url)
	{
		LogMessage.logException("Synchronization", "getResponse - URL = " + url, exception);
	}

	/**
	 * Turns a successful response stream into the result type of getResponse.
	 */
	private interface IInputReader<T>
	{
		T read(InputStream inputStream) throws Exception;
	}

	private static class StringInputReader implements IInputReader<String>
	{
		@Override
		public String read(InputStream inputStream) throws Exception
		{
			return TextUtils.convertStreamToString(inputStream);
		}
	}

	private static class FileInputReader implements IInputReader<File>
	{
		private final File _targetFile;

		public FileInputReader(File targetFile)
		{
			_targetFile = targetFile;
		}

		@Override
		public File read(InputStream inputStream) throws Exception
		{
			FileUtils.saveStreamToFile(inputStream, _targetFile);
			// Returns the same File it was given, now filled with the response body.
			return _targetFile;
		}
	}

	/**
	 * Writes a request body and must close the stream so the request is complete before the status
	 * is read.
	 */
	private interface IOutputWriter
	{
		void write(OutputStream outputStream) throws IOException;
	}

	private static class StringOutputWriter implements IOutputWriter
	{
		private String _string;

		public StringOutputWriter(String string)
		{
			_string = string;
		}

		@Override
		public void write(OutputStream outputStream) throws IOException
		{
			// Uses the platform default charset. A null string throws NullPointerException here,
			// inside the retry loop, rather than sending an empty body.
			outputStream.write(_string.getBytes());
			outputStream.flush();
			outputStream.close();
		}
	}

	private static class FileOutputWriter implements IOutputWriter
	{
		private File _file;

		public FileOutputWriter(File file)
		{
			this._file = file;
		}

		@Override
		public void write(OutputStream outputStream) throws IOException
		{
			FileInputStream fin = null;
			try
			{
				// create FileInputStream object
				fin = new FileInputStream(_file);

				// Copies in 4096-byte chunks, so a large file never has to fit in memory at once.
				byte[] buffer = new byte[4096];

				int read;

				while ((read = fin.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, read);
				}

				outputStream.flush();
				outputStream.close();

			} finally
			{
				if (fin != null)
				{
					// Runs even when reading or writing fails, so the source file handle is not
					// left open.
					fin.close();
				}
			}
		}
	}

	/**
	 * Wraps a possibly null listener. With no listener, nothing is sent and no string resource is
	 * looked up.
	 */
	private static class FeedbackSender
	{
		private final Context _context;
		private final IFeedbackListener _listener;

		public FeedbackSender(Context context, IFeedbackListener listener)
		{
			_context = context;
			_listener = listener;
		}

		public void send(MessageType type, int resourceId)
		{
			if (_listener != null)
			{
				Message message = new Message(type, _context.getString(resourceId));
				_listener.onProgress(message);
			}
		}

		public void send(MessageType type, int resourceId, Object param)
		{
			if (_listener != null)
			{
				// param fills the format placeholder of the string resource, for example the retry
				// count from sendFeedback.
				Message message = new Message(type, _context.getString(resourceId, param));
				_listener.onProgress(message);
			}
		}
	}
}
