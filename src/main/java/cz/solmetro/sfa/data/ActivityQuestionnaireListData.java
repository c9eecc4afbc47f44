/*
 * Loads the questionnaires that apply to a customer on a date, optionally within one activity, as
 * immutable rows for a list or as a count of unfinished mandatory ones. Both public paths call
 * createSelect, which runs a lookup of questionnaires in the customer's scope and then builds one
 * SQL string with all values inlined. getDataInternal runs that SQL and maps each row by column
 * alias into an instance. isRequireCheck then applies the recurrence rules to a single row in
 * Java.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.util.Log;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.filters.QuestionnaireFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityQuestionnaireListData {
    private static final String DEBUG_TAG = "ActivityQuestionListDat";
	
	/**
	 * Each name must equal an AS alias in createSelect, because columns are looked up by name, not
	 * position.
	 */
	private static final String FIELD_NAME_QUESTIONNAIRE_ID = "QuestionnaireId";
	private static final String FIELD_NAME_QUESTIONNAIRE_NAME = "QuestionnaireName";
	private static final String FIELD_NAME_QUESTIONNAIRE_CODE = "QuestionnaireCode";
	private static final String FIELD_NAME_IS_MANDATORY = "IsMandatory";
	private static final String FIELD_NAME_QUESTION_TOTAL_COUNT = "QuestionTotalCount";
	private static final String FIELD_NAME_QUESTION_ANSWERED_COUNT = "QuestionAnsweredCount";
	private static final String FIELD_NAME_COMPLETION_STATE = "CompletionState";
	private static final String FIELD_NAME_BLOB_FILE_NAME = "BlobFileName";
	private static final String FIELD_NAME_BLOB_ID = "BlobId";
	private static final String FIELD_NAME_LAST_COMPLETION_DATE = "LastCompletionDate";
	private static final String FIELD_NAME_PLANNED_DATE_TIME = "PlannedDateTime";
	private static final String FIELD_NAME_RECURRENCE_MODE = "RecurrenceMode";

	public final UUID questionnaireId;
	public final String questionnaireName;
	public final String questionnaireCode;
	public final boolean isMandatory;
	public final int questionTotalCount;
	public final int questionAnsweredCount;
	public final Date lastCompletedDate;
	/**
	 * True exactly when the query returned a LastCompletionDate, independent of whether it parsed
	 * to a date.
	 */
	public final boolean wasCompletedPast;
	public final ActivityQuestionnaireCompletionState completionState;
	public final String blobFileName;
	public final UUID blobId;
	public final Date plannedDate;
	public final RecurrenceMode recurrenceMode;
	
	public ActivityQuestionnaireListData(UUID questionnaireId, String questionnaireName, String questionnaireCode,
			boolean isMandatory, int questionTotalCount, int questionAnsweredCount,
			Date lastCompletedDate, boolean wasCompletedPast, ActivityQuestionnaireCompletionState completionState, 
			String blobFileName, UUID blobId, Date plannedDate, RecurrenceMode recurrenceMode) {
		this.questionnaireId = questionnaireId;
		this.questionnaireName = questionnaireName;
		this.questionnaireCode = questionnaireCode;
		this.isMandatory = isMandatory;
		this.questionTotalCount = questionTotalCount;
		this.questionAnsweredCount = questionAnsweredCount;
		this.lastCompletedDate = lastCompletedDate;
		this.wasCompletedPast = wasCompletedPast;
		this.completionState = completionState;
		this.blobFileName = blobFileName;
		this.blobId = blobId;
		this.plannedDate = plannedDate;
		this.recurrenceMode = recurrenceMode;
	
	}
	
 
	// by Activity
	public static List<ActivityQuestionnaireListData> getData(ActivitySfa activity, List<QuestionnaireType> questionnaireTypes, boolean forQuestionnaireTab, String questionnaireCode){
		// Takes the customer and the realization date from the activity, so the results depend on
		// that activity's own data.
		return getDataInternal(activity.getCustomer(), activity.getRealizationDate(), activity, questionnaireTypes, forQuestionnaireTab, questionnaireCode);
	}
	
	// withoutActivity
	public static List<ActivityQuestionnaireListData> getData(Customer customer, SfaDate date, List<QuestionnaireType> questionnaireTypes, boolean forQuestionnaireTab, String questionnaireCode){
		// With a null activity the query drops the activity questionnaire and result joins and the
		// area checks, and counts only active top-level questions.
		return getDataInternal(customer, date, null, questionnaireTypes, forQuestionnaireTab, questionnaireCode);
	}
	
	private static List<ActivityQuestionnaireListData> getDataInternal(Customer customer, SfaDate date, ActivitySfa activity, List<QuestionnaireType> questionnaireTypes, boolean forQuestionnaireTab, String questionnaireCode){
		// Passes false for the count wrapper, so the SQL returns one row per questionnaire,
		// ordered by name.
		String query = ActivityQuestionnaireListData.createSelect(customer, date, activity, false, forQuestionnaireTab, questionnaireTypes, questionnaireCode);
		
        if (SfaPreferences.debugMode)
            Log.d(DEBUG_TAG, query);

        List<ActivityQuestionnaireListData> result = new ArrayList<>();
		
		DbAdapter adapter = DbAdapter.getInstance();
		// No bind arguments are passed, because createSelect writes every value straight into the
		// SQL text.
		Cursor cursor = adapter.getDb().getReadableDatabase().rawQuery(query, new String[] {});
		try {

		final int columnQuestionnaireId = cursor.getColumnIndex(FIELD_NAME_QUESTIONNAIRE_ID);
		final int columnQuestionnaireName = cursor.getColumnIndex(FIELD_NAME_QUESTIONNAIRE_NAME);
		final int columnQuestionnaireCode = cursor.getColumnIndex(FIELD_NAME_QUESTIONNAIRE_CODE);
		final int columnIsMandatory = cursor.getColumnIndex(FIELD_NAME_IS_MANDATORY);
		final int columnQuestionTotalCount = cursor.getColumnIndex(FIELD_NAME_QUESTION_TOTAL_COUNT);
		final int columnQuestionAnsweredCount = cursor.getColumnIndex(FIELD_NAME_QUESTION_ANSWERED_COUNT);
		final int columnCompletionState = cursor.getColumnIndex(FIELD_NAME_COMPLETION_STATE);
		final int columnBlobFileName = cursor.getColumnIndex(FIELD_NAME_BLOB_FILE_NAME);
		final int columnLastCompletionDate = cursor.getColumnIndex(FIELD_NAME_LAST_COMPLETION_DATE);
		final int columnBlobId = cursor.getColumnIndex(FIELD_NAME_BLOB_ID);
		final int columnPlannedDate = cursor.getColumnIndex(FIELD_NAME_PLANNED_DATE_TIME);
		final int columnRecurrenceMode = cursor.getColumnIndex(FIELD_NAME_RECURRENCE_MODE);

		// On an empty cursor moveToFirst moves nowhere and isAfterLast is already true, so the
		// loop does not run and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// SQL NULL counts become 0, IsMandatory equal to 1 becomes true, and nullable text
			// columns are parsed only when present.
			ActivityQuestionnaireListData q = new ActivityQuestionnaireListData(
								UUID.fromString(cursor.getString(columnQuestionnaireId)),
								cursor.getString(columnQuestionnaireName),
								cursor.getString(columnQuestionnaireCode),
								cursor.getInt(columnIsMandatory) == 1,
								cursor.isNull(columnQuestionTotalCount) ? 0 : cursor.getInt(columnQuestionTotalCount),
								cursor.isNull(columnQuestionAnsweredCount) ? 0 : cursor.getInt(columnQuestionAnsweredCount),
								cursor.isNull(columnLastCompletionDate) ? null : DatabaseUtils.convertDate(cursor.getString(columnLastCompletionDate)),
								!cursor.isNull(columnLastCompletionDate),
								cursor.isNull(columnCompletionState) ? null : EnumUtils.valueToEnum(ActivityQuestionnaireCompletionState.class, cursor.getString(columnCompletionState)),
								cursor.isNull(columnBlobFileName) ? null : cursor.getString(columnBlobFileName),
								cursor.isNull(columnBlobId) ? null : UUID.fromString(cursor.getString(columnBlobId)),
								cursor.isNull(columnPlannedDate) ? null : DatabaseUtils.convertDate(cursor.getString(columnPlannedDate)),
								cursor.isNull(columnRecurrenceMode) ? null : EnumUtils.valueToEnum(RecurrenceMode.class, cursor.getString(columnRecurrenceMode))
								);

			result.add(q);
			cursor.moveToNext();
		}
		} finally {
			// Runs even when a UUID or date fails to parse, so the cursor is released on every
			// path.
			cursor.close();
		}

		return result;
	}
	
	
	
	/**
	 * Builds the same query in tab mode, wrapped in SELECT COUNT(*). It counts mandatory
	 * questionnaires that are not COMPLETED and are still due under their recurrence mode.
	 */
	public static int getUnfinishedCount(ActivitySfa activity, List<QuestionnaireType> questionnaireTypes, String questionnaireCode) {
		String query = createSelect(activity.getCustomer(), activity.getRealizationDate(), activity, true, true, questionnaireTypes, questionnaireCode);
	
        if (SfaPreferences.debugMode)
            Log.d(DEBUG_TAG, query.toString());
		
		DbAdapter adapter = DbAdapter.getInstance();
		Cursor cursor = adapter.getDb().getReadableDatabase().rawQuery(query, new String[] {});
		try {
			cursor.moveToFirst();
			
			// The COUNT(*) wrapper always yields exactly one row, so column 0 holds the count.
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}
	
	
	/**
	 * Builds the SQL in a fixed order: scope lookup, select list, joins, filters, GROUP BY, and
	 * then either the count wrapper's tail or ORDER BY. The activity decides which joins and
	 * columns exist, so any later reference to AQ or QR must sit under the same null check.
	 */
	private static String createSelect(Customer customer, SfaDate date, ActivitySfa activity, boolean isForUnfinished, boolean forQuestionnaireTab, List<QuestionnaireType> questionnaireTypes, String questionnaireCode) {

		// Načítání Scope

		QuestionnaireFilter filter = new QuestionnaireFilter();
		// Only questionnaires the DAO returns for this customer's scope are eligible. Their ids
		// are gathered as quoted literals for the IN clause below.
		filter.customerIdInScope = customer.getId();

		List<Questionnaire> questionnairesByFilter = SfaApp.getInstance().getDao(Questionnaire.class).getByFilter(filter);
		StringBuilder questionnaireIdInScope = new StringBuilder();

		for (Questionnaire questionnaire : questionnairesByFilter) {
			if (questionnaire == null)
				continue;
			TextUtils.addWithSeparator(questionnaireIdInScope, "'" + questionnaire.getId().toString() + "'",  ",");
		}
		
		StringBuilder questionnaireTypeValues = new StringBuilder();
		for (QuestionnaireType questionnaireType : questionnaireTypes) {
			TextUtils.addWithSeparator(questionnaireTypeValues, "'" + questionnaireType.getValue() + "'",  ",");
		}
		
		// Only blobs of this catalog type are joined, so other attachments of a questionnaire are
		// ignored.
		BlobType blobType = (BlobType)SfaApp.getInstance().getDao(BlobType.class).load(CatalogContainer.BlobTypes.QUESTIONNAIRE_TYPE);
		
		StringBuilder select = new StringBuilder();
		// Opens a derived table that the tail appended near the end of this method closes as X.
		if (isForUnfinished)
			select.append("SELECT COUNT(*) FROM ( ");
			
		select.append("SELECT ");
		select.append("  Q.id AS QuestionnaireId, ");
		select.append("  Q.name AS QuestionnaireName, ");
		select.append("  Q.code AS QuestionnaireCode, ");
		select.append("  Q.mandatory AS IsMandatory, ");
		if (activity != null) {
			// Until the activity has its own questionnaire record, the total is the number of
			// active top-level questions. After that it is the number of active result rows. For
			// example, 5 questions, 2 of them child questions, gives 3 before a record exists.
			select.append("  CASE WHEN AQ.id IS NULL ");
			select.append("      THEN SUM(CASE WHEN QU.parent_question_uid IS NULL THEN 1 ELSE 0 END) ");
			select.append("      ELSE SUM(CASE WHEN QR.state = '" + EntityState.Active.getValue() + "' THEN 1 ELSE 0 END) ");
			select.append("    END AS QuestionTotalCount,");
	
			// A result counts as answered if any one of its string, option or decimal values is
			// filled.
			select.append("  SUM(CASE WHEN string_value <> '' OR QR.options_value <> '' OR QR.decimal_value IS NOT NULL THEN 1 ELSE 0 END) AS QuestionAnsweredCount, ");
			select.append("  AQ.completion_state AS CompletionState, ");
		} 
		else
		{
			select.append("  SUM(CASE WHEN QU.parent_question_uid IS NULL THEN 1 ELSE 0 END) AS QuestionTotalCount, ");
		}
		select.append("  B.unique_name AS BlobFileName, ");
		select.append("  B.id AS BlobId, ");
		// Correlated subquery reading the trace table's last run time for this questionnaire and
		// customer. With an activity it is also limited to that activity's area.
		select.append("  ( ");
		select.append("    SELECT STST.last_run_date_time ");
		select.append("    FROM tblSchedulingTriggerSfaTrace STST ");
		select.append("    WHERE STST.parent_id = Q.id ");
		
		if (activity != null) {
			select.append("      AND STST.org_unit_id = '" + activity.getAreaId() + "' ");
		}
		
		select.append("      AND STST.customer_id = '" + customer.getId() + "' ");
		
		if (activity != null) {
			// With no related entity on the activity questionnaire, only traces without one match.
			// Otherwise the trace must carry the same related entity.
			select.append("      AND CASE WHEN [AQ].related_entity_id IS NULL ");
			select.append("      \tTHEN [STST]. related_entity_id IS NULL ");
			select.append("      \tELSE [STST]. related_entity_id = [AQ].related_entity_id ");
			select.append("      END ");
		}
		select.append("  ) AS LastCompletionDate, ");
		
		select.append(" STP.planned_date_time AS PlannedDateTime, ");
		select.append(" Q.recurrence_mode AS RecurrenceMode ");
		
		select.append("FROM tblQuestionnaire Q ");
		if (activity != null) {
			select.append("  LEFT JOIN tblActivityQuestionnaire AQ ON AQ.questionnaire_uid = Q.id AND AQ.activity_uid = '" + activity.getId() + "' ");
		}
		
		// Joins only the blob with the latest creation time for this questionnaire and type.
		select.append("  LEFT JOIN tblBlob B ON B.parent_id = Q.id AND B.type_id = '" + blobType.getId() + "' AND B.date_created = (SELECT MAX(date_created) FROM tblBlob BX WHERE BX.parent_id = Q.id AND BX.type_id = '" + blobType.getId() + "' )");
		
		// Only active questions join. Aggregating their rows per questionnaire is what the GROUP
		// BY below makes possible.
		select.append("  LEFT JOIN tblQuestion QU ON QU.questionnaire_uid = Q.id AND QU.state = '" + EntityState.Active.getValue() + "' ");
		if (activity != null) {
			select.append("  LEFT JOIN tblQuestionResult QR ON QR.activity_questionnaire_uid = AQ.id AND QR.question_uid = QU.id ");
		}
		
		// STP holds, per questionnaire, the latest plan time before the activity's realization
		// begin, or before now without an activity. The pattern writes milliseconds followed by a
		// literal 000, for example 123 ms becomes ".123000", and the result is compared as text.
		select.append(" LEFT JOIN (SELECT MAX(planned_date_time) planned_date_time, parent_id FROM tblSchedulingTriggerPlanItem WHERE planned_date_time < " +
				"'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'000'", Locale.US).format(activity != null ? activity.getRealizationBegin() : new Date()) + "'  " + " GROUP BY " + "parent_id" + ") STP ON " + 
				"STP." + "parent_id" + " = Q." + "id" + " ");
		
		select.append("WHERE Q.id IN ( " + questionnaireIdInScope.toString() + ") ");
		select.append("  AND Q.type IN ( " + questionnaireTypeValues.toString() + ") ");
		// A questionnaire is valid when valid_from is at or before the date and valid_to is at or
		// after it or missing.
		select.append("  AND Q.valid_from <= " + date.toLong() + " ");
		select.append("  AND (Q.valid_to >= " + date.toLong() + "  OR Q.valid_to IS NULL)");
		select.append("  AND Q.state = '" + EntityState.Active.getValue() + "' ");

		if(questionnaireCode != null){
			// Doubling each apostrophe keeps a code such as O'K inside one string literal.
			select.append("AND Q.code = '"+questionnaireCode.replace("'", "''")+"' ");
		}
		
		// Add orgUnitId scope
		if (activity != null && activity.getAreaId() != null) {
			// A questionnaire applies when it has no area scope, or when the activity's area is a
			// member of its org-unit set.
			select.append("  AND ( Q.area_scopes_id is null or exists (SELECT [entity_set_id] FROM [tblOrgUnitSetMember] OUSM WHERE OUSM.[entity_set_id] = Q.area_scopes_id AND OUSM.org_unit_id = '"+activity.getAreaId().toString()+"' ))");

		}

		if (forQuestionnaireTab) {
			// Tab visibility: the visible-if-done flag always shows the row. Otherwise recurrence
			// E always shows it, O shows it only if it was never completed, and R shows it if it
			// was never completed or was last completed before the latest planned time.
			select.append("  AND (Q.is_visible_in_activity_if_check_done = 1 OR Q.recurrence_mode = 'E' OR (Q.recurrence_mode = 'O' AND LastCompletionDate IS NULL) OR (Q.recurrence_mode = 'R' AND (LastCompletionDate IS NULL OR LastCompletionDate < STP.planned_date_time ))) ");
		}
		
		// Groups the joined question rows so the SUMs above give one total per questionnaire.
		select.append("GROUP BY ");
		select.append("  Q.id, ");
		select.append("  Q.name, ");
		select.append("  Q.mandatory, ");
		if (activity != null) {
			select.append("  AQ.completion_state, ");
		}
		select.append("  B.unique_name ");
		
		if (isForUnfinished)
			select.append("  ) X WHERE X.IsMandatory = 1 AND (X.CompletionState IS NULL OR X.CompletionState <> '" + ActivityQuestionnaireCompletionState.COMPLETED.getValue() + "') AND (X.RecurrenceMode = 'E' OR (X.RecurrenceMode = 'O' AND LastCompletionDate IS NULL) OR (X.RecurrenceMode = 'R' AND (LastCompletionDate IS NULL OR LastCompletionDate < X.PlannedDateTime ))) ");
		else
			select.append("ORDER BY " + DatabaseUtils.getOrderByString("Q.name", true) + " ");
		
		return select.toString();
	}

	/**
	 * Applies the recurrence rules to this row in Java. A missing mode, and any mode other than
	 * ONE_TIME or RECURRENCE, means a check is required. For RECURRENCE with a plan at 10:00, a
	 * completion at 11:00 returns false and one at 09:00 returns true.
	 */
	public boolean isRequireCheck() {
		RecurrenceMode mode = this.recurrenceMode;
		if (mode == null)
			return true;
		
		switch (mode) {
		case ONE_TIME:		
			return lastCompletedDate == null;
		
		case RECURRENCE:
			Date plannedDate = this.plannedDate;
			// With no planned time, a recurring questionnaire is not treated as needing a check
			// here.
			if (plannedDate == null)
				return false;
			
			Date lastCompletedDate = this.lastCompletedDate;
			// A completion at or after the planned time satisfies the current cycle.
			if (lastCompletedDate != null && lastCompletedDate.compareTo(plannedDate) >= 0)
				return false;
			
			return true;			
		}
		return true;
	}


}
