package cz.solmetro.sfa.module;

import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.dashboard.entities.Dashboard;
import cz.solmetro.amber.dashboard.entities.DashboardDataSource;
import cz.solmetro.amber.dashboard.entities.DashboardItem;
import cz.solmetro.amber.dashboard.entities.DashboardItemVisualization;
import cz.solmetro.amber.dashboard.entities.DashboardLocation;
import cz.solmetro.amber.dashboard.entities.DashboardStyle;
import cz.solmetro.amber.module.Module;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the DAOs of the sfa entities, so their tables are created and synchronized.
 */
public class SfaModule extends Module {

    public SfaModule(Application app) {
        super(app);
    }

    @Override
    public void init() {
        Log.i("SfaModule", "Initialize module Sfa");
        registerDaos();
    }

    private void registerDaos() {
        registerDao(Dashboard.class, new SfaDao<>(Dashboard.class));
        registerDao(DashboardDataSource.class, new SfaDao<>(DashboardDataSource.class));
        registerDao(DashboardItem.class, new SfaDao<>(DashboardItem.class));
        registerDao(DashboardItemVisualization.class, new SfaDao<>(DashboardItemVisualization.class));
        registerDao(DashboardLocation.class, new SfaDao<>(DashboardLocation.class));
        registerDao(DashboardStyle.class, new SfaDao<>(DashboardStyle.class));
    }

    @Override
    public Map<String, Object> createConfigs() {
        Map<String, Object> configs = new HashMap<>();
        configs.put("cz.solmetro.sfa.config.SfaConfig", new cz.solmetro.sfa.config.SfaConfig());
        return configs;
    }
}
