package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import java.io.File;

/**
 * Uploads a crash or upload log file to the server (category LOG) and deletes it then.
 */
public class UploadLogFileStep extends SyncStep {
	public static final String CATEGORY = "LOG";

	private final File _file;

	public UploadLogFileStep(SyncBlock parentBlock, File file) {
		super(parentBlock);
		_file = file;
	}

	@Override
	public String getName(Context ctx) {
		return _file.getName();
	}

	@Override
	public void execute() throws Exception {
		getServerService().uploadFile(getSyncManager().getMainTenant(), _file, CATEGORY, "text/plain", this);
		_file.delete();
	}
}
