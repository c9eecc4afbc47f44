package cz.solmetro.sfa.module;

import android.util.Log;

import cz.solmetro.amber.Application;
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
    }

    @Override
    public Map<String, Object> createConfigs() {
        Map<String, Object> configs = new HashMap<>();
        configs.put("cz.solmetro.sfa.config.SfaConfig", new cz.solmetro.sfa.config.SfaConfig());
        return configs;
    }
}
