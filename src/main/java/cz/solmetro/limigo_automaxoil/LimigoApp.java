/*
 * Configures the Automax Oil variant on top of SfaApp. The base constructor calls setPreferences,
 * so the namespace, debug flag and sync wake-lock name are set before onCreate runs.
 * attachBaseContext enables MultiDex. After the base start-up, onCreate sets the
 * activity-finishing flags and the local APK name, and registers the server list and the
 * first-item selection behaviour.
 */
package cz.solmetro.limigo_automaxoil;

import android.content.Context;

import androidx.multidex.MultiDex;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.DefaultServerSelection;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.sync.SyncService;
import cz.solmetro.limigo_automaxoil.entities.ServerInstances;
import cz.solmetro.limigo_automaxoil.ui.businesscase.SelectFirstItemInList;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditFeature;

public class LimigoApp extends SfaApp {

    @Override
    protected void setPreferences() {
        SfaPreferences.debugMode = true;
        SfaPreferences.appNamespace = "cz.solmetro.limigo_automaxoil";
        // Built from appNamespace, so appNamespace must be assigned first.
        SyncService.wakeLockName = SfaPreferences.appNamespace + ".sync.SyncService";
        SfaPreferences.rIdClass = R.id.class;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SfaConfig.initActivitySkuFromLastVisit = true;
        SfaConfig.initRequiredActivitySkuWithoutLastVisitAsNotFound = false;
        SfaConfig.requireCheckOfRequiredActivitySkus = false;
        SfaConfig.canFinishActivityWithoutAllBusinessTargetFilled = true;
        SfaConfig.canFinishActivityWithoutAllTasksFilled = true;


        getSyncManager().setLocalApkName("automaxoilcz_limiGo.apk");
        // Each registration is a lambda, so every request builds a new DefaultServerSelection over
        // a fresh ServerInstances list.
        put(ServerSelection.Source.class, (ServerSelection.Source) parameter -> new DefaultServerSelection(this, new ServerInstances()));
        put(BusinessCaseItemEditFeature.OnLoadedActionChestSource.class, (BusinessCaseItemEditFeature.OnLoadedActionChestSource) parameter -> new SelectFirstItemInList());
    }

}
