package cz.solmetro.amber.sync;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.items.IFeedbackListener;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.MessageType;
import cz.solmetro.amber.sync.items.blocks.BlobDownloadBlock;
import cz.solmetro.amber.sync.items.blocks.BlobUploadBlock;
import cz.solmetro.amber.sync.items.blocks.FileDeletionBlock;
import cz.solmetro.amber.sync.items.blocks.FinishBlock;
import cz.solmetro.amber.sync.items.blocks.SessionBlock;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.sync.items.blocks.TableDataBlock;
import cz.solmetro.amber.sync.items.blocks.UploadDataBlock;
import cz.solmetro.amber.sync.items.blocks.UploadLogBlock;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.SyncStep;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.amber.utils.Result;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs synchronization sessions of the tenants with the server: the main tenant first, then the others. Each
 * tenant's group starts a session, uploads the changed entities and new files, downloads the table data and
 * files, deletes expired files, uploads the logs and finishes the session with the result.
 */
public class SyncManager {
    private static final String LAST_ROW_VERSION = "cz.solmetro.amber.sync.LastRowVersion.";

    public enum AppVersionCheck {
        NOT_CHECKED,
        NO_UPDATE,
        NEW_VERSION_AVAILABLE,
        CHECKING_ERROR
    }

    public enum SyncMode {
        /** A regular synchronization. */
        STANDARD('S', true),
        /** A load test: data are only downloaded, nothing is uploaded or deleted. */
        TEST('T', false);

        private final char identifier;
        private final boolean versionCheckPhase;

        SyncMode(char identifier, boolean versionCheckPhase) {
            this.identifier = identifier;
            this.versionCheckPhase = versionCheckPhase;
        }

        public char getIdentifier() {
            return identifier;
        }

        public boolean hasVersionCheckPhase() {
            return versionCheckPhase;
        }
    }

    private final Context context;
    private String localApkName;

    private SyncMode mode = SyncMode.STANDARD;
    private IFeedbackListener listener;
    private RemoteServerService serverService;
    private AppVersionCheck appVersionCheck = AppVersionCheck.NOT_CHECKED;
    private final Map<UUID, UUID> sessionIds = new HashMap<>();
    private final Map<UUID, Long> serverRowVersions = new HashMap<>();
    private Exception failure;

    public SyncManager(Context context) {
        this.context = context;
    }

    public void setLocalApkName(String name) {
        localApkName = name;
    }

    /**
     * Where a downloaded update package is saved.
     */
    public File getLocalApkFile() {
        return new File(context.getExternalFilesDir(null), localApkName);
    }

    /**
     * Runs one synchronization on the calling thread and returns its result; a failure is logged and ends the
     * synchronization, after which only the insuring blocks run.
     */
    public synchronized SyncResult synchronize(SyncMode syncMode, IFeedbackListener feedbackListener) {
        mode = syncMode;
        listener = feedbackListener;
        appVersionCheck = AppVersionCheck.NOT_CHECKED;
        sessionIds.clear();
        serverRowVersions.clear();
        failure = null;
        serverService = new RemoteServerService(context, new SyncReconnectionCounterProvider(), new Sleeper(),
                SfaPreferences.getUsername(), SfaPreferences.getPassword());

        SfaDao.addSyncThread();
        try {
            ITenant mainTenant = getMainTenant();
            runGroup(createGroup(mainTenant));
            if (failure == null && Application.isMultitenant()) {
                Application.updateTenants();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SyncService.ACTION_TENANTS_UPDATED));
            }
            for (ITenant tenant : Application.getAllTenants()) {
                if (failure == null && !tenant.getId().equals(mainTenant.getId())) {
                    runGroup(createGroup(tenant));
                }
            }
            if (failure == null) {
                SfaPreferences.setLastSync(new Date());
            }
        } finally {
            SfaDao.removeSyncThread();
            Application.getInstance().getDaoManager().clearCache();
        }
        return getSyncResult();
    }

    /**
     * The result of the running synchronization so far.
     */
    public SyncResult getSyncResult() {
        if (failure != null) {
            String description = failure.getMessage() != null ? failure.getMessage() : failure.getClass().getSimpleName();
            return new SyncResult(new Result(Result.ResultType.ERROR, description), SyncResult.Conclusion.ERROR);
        }
        boolean update = appVersionCheck == AppVersionCheck.NEW_VERSION_AVAILABLE;
        return new SyncResult(new Result(Result.ResultType.SUCCESS, context.getString(update ? R.string.sync_finished_new_version : R.string.sync_finished)),
                update ? SyncResult.Conclusion.UPDATE : SyncResult.Conclusion.OK);
    }

    public boolean isFailed() {
        return failure != null;
    }

    private SyncGroup createGroup(ITenant tenant) {
        // activates the tenant's database, which the steps bind to the sync thread
        DbAdapter.getInstance().getDb(tenant);
        SyncGroup group = new SyncGroup(this);
        group.addBlock(new SessionBlock(group, tenant));
        group.addBlock(new UploadDataBlock(group, tenant));
        group.addBlock(new BlobUploadBlock(group, tenant));
        group.addBlock(new TableDataBlock(group, tenant));
        group.addBlock(new BlobDownloadBlock(group, tenant));
        group.addBlock(new FileDeletionBlock(group, tenant));
        group.addBlock(new UploadLogBlock(group, tenant));
        group.addBlock(new FinishBlock(group, tenant));
        return group;
    }

    private void runGroup(SyncGroup group) {
        for (SyncBlock block : group.getBlocks()) {
            if (failure != null && !block.isInsuring()) {
                continue;
            }
            try {
                onProgress(new Message(MessageType.INFO, block.getName(context)));
                block.prepare();
                List<SyncStep> steps = block.getSteps();
                int total = 0;
                for (int i = 0; i < steps.size(); i++) {
                    total += block.getWeight(i);
                }
                int done = 0;
                for (int i = 0; i < steps.size(); i++) {
                    onProgress(new Message(MessageType.INFO, steps.get(i).getName(context) + " (" + (total == 0 ? 0 : done * 100 / total) + " %)"));
                    steps.get(i).execute();
                    done += block.getWeight(i);
                }
            } catch (Exception e) {
                if (failure == null) {
                    failure = e;
                }
                LogMessage.logException(LogMessage.CATEGORY_SYNCHRONIZATION, "Synchronization failed in " + block.getName(context), e);
                onProgress(new Message(MessageType.ERROR, getSyncResult().getJsonData().description));
            }
        }
    }

    public void onProgress(Message message) {
        if (listener != null) {
            listener.onProgress(message);
        }
    }

    public Context getContext() {
        return context;
    }

    public RemoteServerService getServerService() {
        return serverService;
    }

    public SyncMode getMode() {
        return mode;
    }

    public boolean isInTestMode() {
        return mode == SyncMode.TEST;
    }

    public void setAppVersionCheck(AppVersionCheck check) {
        appVersionCheck = check;
    }

    /**
     * The tenant whose group runs first: the master tenant in multitenant builds, else the single tenant.
     */
    public ITenant getMainTenant() {
        return Application.getAllTenants().get(0);
    }

    public UUID getSessionId(ITenant tenant) {
        return sessionIds.get(tenant.getId());
    }

    public void setSessionId(ITenant tenant, UUID sessionId) {
        sessionIds.put(tenant.getId(), sessionId);
    }

    /**
     * The server's row version at the start of the tenant's session; the tenant's data are complete up to it once
     * the session finishes well.
     */
    public void setServerRowVersion(ITenant tenant, long rowVersion) {
        serverRowVersions.put(tenant.getId(), rowVersion);
    }

    /**
     * The row version the tenant's data are complete up to; 0 when its database has not been synchronized since it
     * was created (creating a database clears the last sync time).
     */
    public long getLastRowVersion(ITenant tenant) {
        // opening the database creates it if need be, which clears the last sync time
        DbAdapter.getInstance().getDb(tenant).getWritableDatabase();
        if (SfaPreferences.getLastSync() == null) {
            return 0;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_ROW_VERSION + tenant.getId(), 0);
    }

    /**
     * Keeps the row version of the tenant's session after its data were downloaded.
     */
    public void saveLastRowVersion(ITenant tenant) {
        Long rowVersion = serverRowVersions.get(tenant.getId());
        if (rowVersion != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_ROW_VERSION + tenant.getId(), rowVersion).commit();
        }
    }
}
