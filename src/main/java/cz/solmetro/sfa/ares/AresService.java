/*
 * Looks up a company in ARES by its eight-digit ICO on the IntentService worker thread and reports
 * progress and outcome through local broadcasts. onHandleIntent validates the intent, checks
 * connectivity and optionally runs the ICO uniqueness check. It then calls getResultFromAres,
 * which makes two HTTP GETs through getResultFromRemoteServer and getResponseContentAsString,
 * parses both XML replies with the Simple XML Persister and builds an AresSubject. Every outcome,
 * success or error, is wrapped in AresServiceDetails and sent with ACTION_SERVICE_STATE_CHANGED
 * under EXTRA_DETAILS. The static _state behind getState and isRunning is RUNNING only while an
 * intent is being handled.
 */
package cz.solmetro.sfa.ares;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.NetUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ares.entities.Answer;
import cz.solmetro.sfa.ares.entities.AresAnswerCollection;
import cz.solmetro.sfa.ares.entities.Record;
import cz.solmetro.sfa.ares.entities.automax.AutomaxAnswer;
import cz.solmetro.sfa.ares.entities.automax.AutomaxAresAnswerCollection;
import cz.solmetro.sfa.ares.entities.automax.V;
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;
import cz.solmetro.sfa.ui.automax.CustomerIcoUniqueCheckResolverOilProcess;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.simpleframework.xml.core.Persister;

public class AresService extends IntentService {
	
	/**
	 * Static, so getState and isRunning can be read without a service instance; only
	 * onHandleIntent writes it, setting RUNNING on entry and STOPPED in its finally block.
	 */
	private static AresServiceState _state = AresServiceState.STOPPED;
	
	/**
	 * @return Vrati status service
	 */
	public static AresServiceState getState() {
		return _state;
	}
	
	/**
	 * @return Vrati true v pripade, ze se loaduji data z ARESu, jinak false
	 */
	public static boolean isRunning() {
		// Which states count as running is decided by AresServiceState itself.
		return getState().isRunningState();
	}
	
	/**
	 * {@link Intent} atribut pro zadanu kontrolu duplicitni IC
	 */
	public static final String EXTRA_CHECK_DUPLICITIES = "cz.solmetro.sfa.ares.AresService.CheckDuplicities";

	/**
	 * {@link Intent} atribut pro zadane ico
	 */
	public static final String EXTRA_ICO = "cz.solmetro.sfa.ares.AresService.Ico";

	/**
	 * {@link Intent} atribut pro zadane id zakaznika.
	 * Pouziva se pouze v pripade pokud se zadava {@link AresService#EXTRA_CHECK_DUPLICITIES}
	 */
	public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ares.AresService.CustomerId";
	
	/**
	 * Extra pro objekt pro data vracene z aresu
	 */
	public static final String EXTRA_DETAILS = "cz.solmetro.sfa.ares.AresService.Details";
	
	/**
	 * Akce pro zmenu stavu
	 */
	public static final String ACTION_SERVICE_STATE_CHANGED = "cz.solmetro.sfa.ares.AresService.Changed";
	
	/**
	 * Konstruktor instance třídy service
	 */
	public AresService() {
		// IntentService uses this name for its worker thread.
		super("AresService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		
		Log.d("AresService", "onHandleIntent");
		
		try {
			
			// Set before the first broadcast, so a receiver that calls isRunning while handling it
			// sees RUNNING.
			_state = AresServiceState.RUNNING;
			
			// Announces the start with a details object built from false, before any result
			// exists.
			sendChangedBroadcast(new AresServiceDetails(false));
			
			// A missing extra is logged and reported as the generic unknown error, unlike a
			// present but malformed ICO below.
			if (!intent.hasExtra(EXTRA_ICO)) {
				LogMessage.logError("ARES", "Intent neobsahuje pozadovany atribut ico");
				sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_unknown));
				return;
			}
			
			String ico = intent.getStringExtra(EXTRA_ICO);
			
			// Only the length is checked: "12345678" passes, while "1234567" or null gets the
			// bad-ICO message; eight non-digit characters still reach the network.
			if (ico == null || ico.length() != 8) {
				sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_bad_ico));
				return;
			} 
			
			// Checked before any request, so no HTTP call is attempted offline.
			if (!NetUtils.isOnline(this)) {
				sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_no_connenction));
				return;
			}
			
			// Defaults to false, so the uniqueness check runs only when the caller asks for it.
			boolean isToCheckDuplicities = intent.getBooleanExtra(EXTRA_CHECK_DUPLICITIES, false);
			
			if (isToCheckDuplicities) {
				
				// EXTRA_CUSTOMER_ID is read only here; when it is absent the cast yields null and
				// the process gets a null customer id.
				UUID customerId = (UUID)intent.getSerializableExtra(EXTRA_CUSTOMER_ID);
				// The context is passed as a method reference, and value() is called directly on
				// this worker thread.
				CustomerIcoUniqueCheckResolverOilProcess process = new CustomerIcoUniqueCheckResolverOilProcess(this::getApplicationContext, ico, customerId);
				EntityResult<CustomerIcoUniqueCheckResolverOilResponse> checkResult = process.value();

				// A failed check sends its description and stops before ARES is queried.
				if (!checkResult.isSuccess()) {
					sendChangedBroadcast(new AresServiceErrorResult(checkResult.getDescription()));
					LogMessage.logError(checkResult.getDescription());
					return;
				} 
				
				// A non-unique ICO blocks the lookup, and the entity's resultInfoText becomes the
				// error message.
				if (!checkResult.getEntity().isIcoUnique()) {
					sendChangedBroadcast(new AresServiceErrorResult(checkResult.getEntity().resultInfoText()));
					return;
				}
				
			}
			
			sendChangedBroadcast(getResultFromAres(ico));
			
		}
		catch (ClientProtocolException e) {
			LogMessage.logException("ARES", "ClientProtocolException (getResultFromAres)", e);
			sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_no_ares_service));
		}
		catch (IOException e) {
			LogMessage.logException("ARES", "IOException (getResultFromAres)", e);
			sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_no_ares_service));
		}
		catch (Exception e) {
			LogMessage.logException("ARES", "Unhandled exception", e);
			sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_unknown));
		}
		finally {
		
			Log.d("AresService", "Finished");
			
			// Also runs after the early returns, so the state never stays RUNNING once handling
			// ends.
			_state = AresServiceState.STOPPED;
			
		}
		
	}
	
	/**
	 * URL s provolanim na ARES a návratovymi hodnotami Answer
	 */
	private static final String ARES_URL = "%sdarv_res.cgi?ico=%s&xml=0&ver=1.0.0";
	
	/**
	 * Volani ares a transformuje do objektu
	 */
	private AresServiceResult getResultFromAres(String ico) throws Exception {
		
		// The base URL from SfaPreferences is joined without a separator, so it must end where the
		// script name can follow; for ICO 12345678 the query ends in
		// darv_res.cgi?ico=12345678&xml=0&ver=1.0.0.
		AresAnswerCollection collection = deserializeAresResult(getResultFromRemoteServer(String.format(ARES_URL, SfaPreferences.getAresUrl(), ico)));
		
		if (collection == null) {
			LogMessage.logError("ARES", "Serialization returned null");
			return new AresServiceErrorResult(R.string.ares_load_data_error_unknown);
		}
		
		// Only the first answer is used.
		Answer vateraCollection = collection.getAnswers().get(0);
		
		List<cz.solmetro.sfa.ares.entities.Error> errors = vateraCollection.getErrors();
		
		// A non-null error list means ARES reported a failure; only its first entry is shown.
		if (errors != null) {
			
			cz.solmetro.sfa.ares.entities.Error error = errors.get(0);
			String sErrorText;
		
			// Error text containing this marker maps to the localized unknown-ICO message; any
			// other error is shown with ARES's own trimmed text and its error code.
			if (error.getErrorText().contains("Chyba 71 - nenalezeno")) {
				sErrorText = getString(R.string.ares_load_data_error_unknown_ico);
			}
			else {
				sErrorText = getString(R.string.ares_load_data_error_ares_message, error.getErrorText().trim(), error.getErrorCode());
			}
			
			return new AresServiceErrorResult(sErrorText);
		}
		
		List<Record> records = vateraCollection.getRecords();
		
		// An answer with neither errors nor records is also treated as an unknown ICO.
		if (records == null || records.size() == 0) {
			return new AresServiceErrorResult(R.string.ares_load_data_error_unknown_ico);
		}
		
		// Only the first record is turned into the subject.
		Record vatera = records.get(0);
		AresSubject aresSubject = new AresSubject(vatera);
		
		// A second query to a different script on the same base URL, used only to fill in the DIC.
		String autoMaxUrl = String.format("%sares_es.cgi?ico=%s&xml=0", SfaPreferences.getAresUrl(), ico);
		
		// Exceptions from this request or its parsing propagate to onHandleIntent, so the whole
		// lookup ends as an error even though the first record was already read.
		String sAutoMaxAress = getResultFromRemoteServer(autoMaxUrl);
		AutomaxAresAnswerCollection automaxAresCollection = new Persister().read(AutomaxAresAnswerCollection.class, sAutoMaxAress);
		
		// An empty second reply still yields success, just without a DIC.
		if (automaxAresCollection == null || automaxAresCollection.getAnswers() == null || automaxAresCollection.getAnswers().size() == 0) {
			return new AresServiceSuccessResult(aresSubject);
		}

		AutomaxAnswer automaxAnswer = automaxAresCollection.getAnswers().get(0);
		
		List<V> vs = automaxAnswer.getVs();
		
		if (vs == null || vs.size() == 0) {
			return new AresServiceSuccessResult(aresSubject);
		}
		
		// Takes getDic from the getS of the first entry of getVs.
		aresSubject.setDic(vs.get(0).getS().getDic());
		
		return new AresServiceSuccessResult(aresSubject);
			
	}
	
	/**
	 * Provola url requestem
	 */
	private String getResultFromRemoteServer(String url) throws Exception {

		// A new client per call; the finally block shuts down its connection manager whether
		// execute returns or throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(getRequest);
			// The status code is not inspected; whatever body arrives is returned.
			return getResponseContentAsString(response);
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
		
	}

	/**
	 * Vrati obsah odpovedi
	 */
	private String getResponseContentAsString(HttpResponse response) throws Exception {
		
		// Returned unchanged when the response has no entity.
		String sResult = "";
		HttpEntity httpEntity = response.getEntity();
		
		if (httpEntity != null) {
			
			InputStream responseInputStream = httpEntity.getContent();
			BufferedInputStream reader = new BufferedInputStream(responseInputStream, 8192);
			
			// The buffer grows past its initial 20000 bytes as needed, while the stream is read in
			// 1000-byte chunks.
			ByteArrayBuffer baf = new ByteArrayBuffer(20000);
			
			byte[] buffer = new byte[1000];
			try {
				int bufferReaded = 0;
				// read returns -1 at end of stream, and only the count actually read is appended
				// from each chunk.
				while ((bufferReaded = reader.read(buffer, 0, buffer.length)) != -1) {
					baf.append(buffer, 0, bufferReaded);
				}
			}
			finally {
			 
				// Both streams are closed even when a read throws.
				reader.close();
				responseInputStream.close();
				
			}
			
			// Decoding happens once, after all bytes are collected, so a multibyte UTF-8 character
			// split across two chunks is still decoded correctly.
			sResult = EncodingUtils.getString(baf.toByteArray(), "utf-8");
		}

		return sResult;
		
	}

	/**
	 * Provede deserializaci odpovedi pomoci knohovny simpleframework
	 */
	private AresAnswerCollection deserializeAresResult(String sXmlContent) throws Exception {
		// Persister maps the XML onto the annotated AresAnswerCollection class.
		return new Persister().read(AresAnswerCollection.class, sXmlContent);
	}

	/**
	 * Odesle zpravu o zmene stavu
	 */
	private void sendChangedBroadcast(AresServiceResult result) {
		// Wraps the result so both overloads send the same intent shape.
		sendChangedBroadcast(new AresServiceDetails(result));
	}

	/**
	 * Odesle zpravu o zmene stavu
	 */
	private void sendChangedBroadcast(AresServiceDetails details) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_SERVICE_STATE_CHANGED);
		broadcastIntent.putExtra(EXTRA_DETAILS, details);
		// LocalBroadcastManager delivers only within this app's process; receivers register for
		// ACTION_SERVICE_STATE_CHANGED and read EXTRA_DETAILS.
		LocalBroadcastManager.getInstance(AresService.this).sendBroadcast(broadcastIntent);

	}

}
