/*
 * Loads questionnaire info for one store-check activity on a background thread, keyed by related
 * SKU, and tells a single listener on the main thread when it is ready. init resets the data and
 * starts a worker that runs initInternal. That method runs one query giving, per SKU, the latest
 * earlier completed questionnaire from other activities and the current activity's questionnaire.
 * It publishes the map only if the store check is still current. Until then the map is null, so
 * get and getOrCreate need hasData to be true or the callback to have fired.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityStoreCheck;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StoreCheckQuestionnaireInfoProvider {
	/**
	 * Either field is null when no matching questionnaire exists: the current activity has none
	 * for the SKU, or no earlier completed one exists.
	 */
	public class StoreCheckQuestionnaireInfo {
		public ActivityQuestionnaire activityQuestionnaire;
		public UUID previousActivityQuestionnaireId;
	};
	
	public interface IStoreCheckQuestionnaireInfoProviderListener {
		void onQuestionnaireInfoReady();
	}
	
	/**
	 * Holds one listener at a time, and registering another replaces it.
	 */
	IStoreCheckQuestionnaireInfoProviderListener _client = null;
	private Map<UUID,StoreCheckQuestionnaireInfo> _infos = null;
	/**
	 * Marked volatile so the worker reads the store check that init set, and so the final check in
	 * initInternal sees any newer init.
	 */
	volatile ActivityStoreCheck _activityStoreCheck;
	
	
	/**
	 * Tied to the main looper, so the callback runs on the UI thread even though the worker posts
	 * the message.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(_client != null) _client.onQuestionnaireInfoReady();
		};
	};
	
	/**
	 * Returns the previous listener so a caller can restore it later, and passing null stops
	 * notifications.
	 */
	public IStoreCheckQuestionnaireInfoProviderListener registerClient(IStoreCheckQuestionnaireInfoProviderListener clientListener) {
		IStoreCheckQuestionnaireInfoProviderListener oldClient = _client;
		_client = clientListener;
		return oldClient;
	}
	
	public void init(ActivityStoreCheck activityStoreCheck) {
		// The check compares object identity, so passing the same instance again keeps the current
		// data and starts no new load.
		if(activityStoreCheck == _activityStoreCheck) return;
		
		// Clearing the map first makes hasData false until the new load publishes.
		_infos = null;
		_activityStoreCheck = activityStoreCheck;
		
		Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	initInternal();
	        	// The message is sent only when a map is present after loading, so a load replaced
	        	// by a newer init sends nothing unless the newer one already published.
	        	if(hasData()) _handler.obtainMessage(0,"dataready").sendToTarget();
	        }
	    });
		t.start();
	}
	
	public boolean hasData() {
		return _infos != null;
	}
	
	public StoreCheckQuestionnaireInfo get(UUID relatedSkuId) {
		return _infos.get(relatedSkuId);
	}
	
	/**
	 * A new entry starts with both fields null and goes into the shared map, so later get calls
	 * return the same object.
	 */
	public StoreCheckQuestionnaireInfo getOrCreate(UUID relatedSkuId) {
		StoreCheckQuestionnaireInfo result = get(relatedSkuId);
		if(result == null) {
			result = new StoreCheckQuestionnaireInfo();
			_infos.put(relatedSkuId, result);
		}
		return result;
	}
	
	protected void initInternal() {
		Map<UUID,StoreCheckQuestionnaireInfo> _result = new HashMap<UUID, StoreCheckQuestionnaireInfo>();
		// A local copy keeps the query and the final check on the same store check, even if init
		// runs again during the load.
		ActivityStoreCheck activityStoreCheck = _activityStoreCheck;
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT related_sku_id,");
		sql.append("(SELECT id FROM [tblActivityQuestionnaire] [AQ3]");
		sql.append(" WHERE X.[related_sku_id] = [AQ3].[related_sku_id]  AND [AQ3].customer_uid = '" + activityStoreCheck.getCustomerId() + "'");
		sql.append("    AND '" + activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' = [AQ3].questionnaire_uid  AND [AQ3].related_entity_id = '" + activityStoreCheck.getStoreCheckId() + "'");
		sql.append("    AND AQ3.activity_uid <> '" + activityStoreCheck.getActivityId() + "' ");
		// The previous id is the row from another activity whose completion date equals the latest
		// completed date before the checked date, for the same SKU, customer, questionnaire and
		// store check.
		sql.append("    AND [AQ3].completion_date = (");
		sql.append("        SELECT MAX(completion_date) FROM [tblActivityQuestionnaire] [AQ2]");
		sql.append("        WHERE X.[related_sku_id] = [AQ2].[related_sku_id] AND '" + activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' = [AQ2].[questionnaire_uid]  AND [AQ2].related_entity_id = '" + activityStoreCheck.getStoreCheckId() + "'");
		sql.append("        AND AQ2.activity_uid <> '" + activityStoreCheck.getActivityId() + "' AND [AQ2].[completion_date] <  '" + DatabaseUtils.convertDate(activityStoreCheck.getCheckedDate()) + "'   AND [AQ2].customer_uid = '" + activityStoreCheck.getCustomerId() + "' AND [AQ2].[completion_state]='C')");
		sql.append(" ) AS previos_uid,");
		
		sql.append(" (SELECT id FROM [tblActivityQuestionnaire] [AQ3]");
		sql.append("        WHERE X.[related_sku_id] = [AQ3].[related_sku_id] AND '" + activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' = [AQ3].questionnaire_uid  AND AQ3.activity_uid = '" + activityStoreCheck.getActivityId() + "'");
		sql.append(" AND [AQ3].related_entity_id = '" + activityStoreCheck.getStoreCheckId() + "'");
		sql.append(" ) AS current_uid");
		// X lists each SKU once that has completed answers from other activities or any answer in
		// the current activity.
		sql.append(" FROM (SELECT DISTINCT [AQ].[related_sku_id] FROM [main].[tblActivityQuestionnaire] [AQ]");
		sql.append(" WHERE [AQ].[questionnaire_uid] = '" + activityStoreCheck.getStoreCheck().getQuestionnaireId() + "' AND [AQ].customer_uid = '" + activityStoreCheck.getCustomerId() + "' AND [AQ].related_entity_id = '" + activityStoreCheck.getStoreCheckId() + "'");
		sql.append(" AND (([AQ].[completion_state]='C' AND AQ.activity_uid <> '" + activityStoreCheck.getActivityId() + "') OR (AQ.activity_uid = '" + activityStoreCheck.getActivityId() + "'))) X");
		
		Log.i("storecheck",sql.toString());

		DbAdapter db = DbAdapter.getInstance();

		Cursor c = db.getDb().getReadableDatabase().rawQuery(sql.toString(),new String[0]);

		try {
		// An empty result leaves an empty map, so hasData still turns true with no entries.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			try {
				UUID relatedSkuId = CursorUtils.getUUID(c,0,false);
				UUID previousQuestionnaireId = CursorUtils.getUUID(c, 1, true);
				UUID currentQuestionnaireId = CursorUtils.getUUID(c, 2, true);
				
				StoreCheckQuestionnaireInfo info = new StoreCheckQuestionnaireInfo();
				info.previousActivityQuestionnaireId = previousQuestionnaireId;
				
				info.activityQuestionnaire = currentQuestionnaireId == null ? null : (ActivityQuestionnaire) SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(currentQuestionnaireId);
				
				_result.put(relatedSkuId, info);
			} catch (SfaException e) {
				LogMessage.logException("Chyba při načítání info o dotaznících pro storecheck", e);
			}
			
			c.moveToNext();
		}
		} finally {
			c.close();
		}

		// If init changed the store check meanwhile, the result is dropped so stale data is not
		// published.
		if(activityStoreCheck == _activityStoreCheck) _infos = _result;
	}
}
