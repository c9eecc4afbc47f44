/*
 * Queues upload steps for locally stored logs during synchronization. Log messages are split into
 * pages of MAX_LOGS_PER_ONE_TRANSFER, with one UploadLogMessageStep per page. Log files are
 * gathered only for the main tenant: crash files listed by LoggingUncaughtExceptionHandler and
 * files ending in ".uploadlog" in the app's files directory. Each file gets its own
 * UploadLogFileStep. Each registration runs through prepareSafe with the log-loading error
 * message.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.LogMessageFilter;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.UploadLogFileStep;
import cz.solmetro.amber.sync.items.steps.UploadLogMessageStep;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class UploadLogBlock extends TenantBaseBlock {

    public static final int MAX_LOGS_PER_ONE_TRANSFER = 150;

    public UploadLogBlock(SyncGroup parentGroup, ITenant tenant) {
        super(parentGroup, tenant);
    }

    @Override
    public String getName(Context ctx) {
        return ctx.getString(R.string.transfering_logs);
    }

    @Override
    public void prepareForTenant() {
        prepareSafe(this::registerUploadLogMessageSteps, getContext().getString(R.string.error_loading_logs));

        // File steps are registered only for the main tenant, so shared log files are not queued
        // once for every tenant.
        if (getTenant().equals(getSyncManager().getMainTenant())) {
            prepareSafe(this::registerUploadLogFileSteps, getContext().getString(R.string.error_loading_logs));
        }
    }

    @Override
    public boolean isInsuring() {
        return true;
    }

    private void registerUploadLogMessageSteps() {
        LogMessageFilter filter = new LogMessageFilter();
        long logsCount = getDao(LogMessage.class).getCountOf(filter, getTenant());
        // The division is done in double so that ceil rounds up. For example, 301 logs give
        // ceil(2.006) = 3 passes, and 0 logs give 0 passes and no steps.
        long passes = (long) Math.ceil(logsCount / (double) MAX_LOGS_PER_ONE_TRANSFER);

        for (long page = 0; page < passes; ) {
            // The loop counter is incremented inside the call, so steps receive 1-based page
            // numbers from 1 to passes along with the total.
            registerStep(new UploadLogMessageStep(this, getTenant(), (long) MAX_LOGS_PER_ONE_TRANSFER, ++page, passes), 2);
        }
    }

    private void registerUploadLogFileSteps() {
        if (LoggingUncaughtExceptionHandler.getInstance().isThereAnyErrorFile()) {
            final List<String> stacktraceFileList = LoggingUncaughtExceptionHandler.getInstance().getErrorFileList();
            for (String stackTraceFileName : stacktraceFileList) {
                File uploadFile = new File(LoggingUncaughtExceptionHandler.getInstance().getFilePath(), stackTraceFileName);
                registerStep(new UploadLogFileStep(this, uploadFile), 1);
            }
        }

        String string = getContext().getFilesDir().getAbsolutePath();
        // mkdir creates the directory when it is absent; if it already exists, the listing below
        // is unaffected.
        File file = new File(string + "/");
        file.mkdir();

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".uploadlog");
            }
        };

        String[] list = file.list(filter);

        // File.list returns null when the path is not a readable directory, so both null and an
        // empty array register nothing.
        if (list != null && list.length > 0) {
            for (String aList : list) {
                File uploadFile = new File(string, aList);
                registerStep(new UploadLogFileStep(this, uploadFile), 1);
            }
        }
    }

}
