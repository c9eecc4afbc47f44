/*
 * Base of every sync step. It holds the parent block and reaches the sync manager, server service
 * and context through it. Because a step is a feedback listener, a step passed to a server call
 * forwards each progress message straight to the sync manager.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.IFeedbackListener;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.server.RemoteServerService;

/**
 * One unit of work of a synchronization block. Its server requests report their progress through it.
 */
public abstract class SyncStep implements IFeedbackListener {
	private final SyncBlock _parentBlock;

	public SyncStep(SyncBlock parentBlock) {
		_parentBlock = parentBlock;
	}

	public abstract String getName(Context ctx);

	/**
	 * Subclasses do their work here, and any exception propagates to the caller.
	 */
	public abstract void execute() throws Exception;

	@Override
	public void onProgress(Message message) {
		getSyncManager().onProgress(message);
	}

	protected SyncManager getSyncManager() {
		return _parentBlock.getSyncManager();
	}

	protected RemoteServerService getServerService() {
		return getSyncManager().getServerService();
	}

	protected Context getContext() {
		return getSyncManager().getContext();
	}
}
