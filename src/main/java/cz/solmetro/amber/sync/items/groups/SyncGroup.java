package cz.solmetro.amber.sync.items.groups;

import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of one tenant's part of a synchronization, in the order they run.
 */
public class SyncGroup {
	private final SyncManager _syncManager;
	private final List<SyncBlock> _blocks = new ArrayList<>();

	public SyncGroup(SyncManager syncManager) {
		_syncManager = syncManager;
	}

	public SyncManager getSyncManager() {
		return _syncManager;
	}

	public void addBlock(SyncBlock block) {
		_blocks.add(block);
	}

	public List<SyncBlock> getBlocks() {
		return _blocks;
	}
}
