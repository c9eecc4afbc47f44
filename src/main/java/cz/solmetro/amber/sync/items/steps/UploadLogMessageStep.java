/*
 * Loads at most pageSize log messages of the tenant, sorted by date and then rank, both ascending.
 * It uploads them in the same JSON form that entity uploads use, then flags each one for deletion
 * and saves them. With pageSize 100 and 250 stored messages, one run sends the 100 oldest.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LimitClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import java.util.List;

/**
 * Uploads the oldest log messages of the tenant, at most one page, and deletes them once the server has them;
 * page and passes only tell the progress.
 */
public class UploadLogMessageStep extends TenantBaseStep {
	private final long _pageSize;
	private final long _page;
	private final long _passes;

	public UploadLogMessageStep(SyncBlock parentBlock, ITenant tenant, long pageSize, long page, long passes) {
		super(parentBlock, tenant);
		_pageSize = pageSize;
		_page = page;
		_passes = passes;
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_log_messages, _page, _passes);
	}

	@Override
	protected void executeForTenant() throws Exception {
		// Rank orders the messages that share a date.
		List<LogMessage> messages = getDao(LogMessage.class).getByFilter(new IClause[]{
				new SortingClause(LogMessage.COLUMN_DATE, SortingDirection.ASC),
				new SortingClause(LogMessage.COLUMN_RANK, SortingDirection.ASC),
				new LimitClause(_pageSize)}, getTenant());
		// With no stored messages, the step makes no request at all instead of sending an empty
		// upload.
		if (messages.isEmpty()) {
			return;
		}
		getServerService().uploadData(getSyncManager().getSessionId(getTenant()), getTenant(), UploadDataStep.createData(LogMessage.class, messages), this);
		// Messages are flagged only after uploadData returns. If the upload throws, they stay
		// unflagged and remain among the oldest for the next query.
		for (LogMessage message : messages) {
			message.setDeleteRequested(true);
		}
		getDao(LogMessage.class).save(messages, getTenant());
	}
}
