package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.MessageType;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.SyncStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a synchronization. Just before it runs, prepare registers its steps; each step has a weight for the
 * progress.
 */
public abstract class SyncBlock {
	private final SyncGroup _parentGroup;
	private final List<SyncStep> _steps = new ArrayList<>();
	private final List<Integer> _weights = new ArrayList<>();

	public SyncBlock(SyncGroup parentGroup) {
		_parentGroup = parentGroup;
	}

	public abstract String getName(Context ctx);

	public abstract void prepare() throws Exception;

	/**
	 * An insuring block runs even after the synchronization failed.
	 */
	public boolean isInsuring() {
		return false;
	}

	public List<SyncStep> getSteps() {
		return _steps;
	}

	public int getWeight(int stepIndex) {
		return _weights.get(stepIndex);
	}

	public SyncManager getSyncManager() {
		return _parentGroup.getSyncManager();
	}

	protected Context getContext() {
		return getSyncManager().getContext();
	}

	protected void registerStep(SyncStep step, int weight) {
		_steps.add(step);
		_weights.add(weight);
	}

	/**
	 * Runs a part of the preparation; a failure is logged and reported with errorMessage, and the block goes on
	 * with the steps registered so far.
	 */
	protected void prepareSafe(Runnable preparation, String errorMessage) {
		try {
			preparation.run();
		} catch (Exception e) {
			LogMessage.logException(LogMessage.CATEGORY_SYNCHRONIZATION, errorMessage, e);
			getSyncManager().onProgress(new Message(MessageType.ERROR, errorMessage));
		}
	}
}
