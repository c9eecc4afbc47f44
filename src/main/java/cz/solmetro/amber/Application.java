package cz.solmetro.amber;

import cz.solmetro.amber.config.AmberConfig;
import cz.solmetro.amber.dao.DaoManager;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.filters.TenantFilter;
import cz.solmetro.amber.module.AmberModule;
import cz.solmetro.amber.module.Module;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.sfa.module.SfaModule;

import flexjson.transformer.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application base: holds the modules with their DAO registry, configs, JSON transformers and the
 * chest of replaceable items, the sync manager and the tenants.
 */
public abstract class Application extends android.app.Application implements Chest {

    private static Application instance;

    protected List<ITenant> tenants = new ArrayList<>();

    private final DaoManager daoManager = new DaoManager();
    private final Map<String, Object> configs = new HashMap<>();
    private final Map<Class<?>, Transformer> jsonTransformers = new HashMap<>();
    private final Map<Class<?>, Object> chest = new HashMap<>();
    private SyncManager syncManager;

    public Application() {
        instance = this;
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The sfa module registers after the amber one, so its entities follow the core tables.
        for (Module module : new Module[]{new AmberModule(this), new SfaModule(this)}) {
            module.init();
            configs.putAll(module.createConfigs());
        }
    }

    public DaoManager getDaoManager() {
        return daoManager;
    }

    public <T extends SfaEntity> ISfaDao<T> getDao(Class<T> clazz) {
        return daoManager.getDao(clazz);
    }

    @SuppressWarnings("unchecked")
    public <T extends SfaEntity> ISfaDao<T> getDao(T entity) {
        return daoManager.getDao((Class<T>) entity.getClass());
    }

    public <T extends SfaEntity> ISfaDao<T> getDao(String serverType) {
        return daoManager.getDao(serverType);
    }

    public <T extends SfaEntity> String getServerType(Class<T> clazz) {
        return daoManager.getServerType(clazz);
    }

    public <T extends SfaEntity> String getServerType(T entity) {
        return daoManager.getServerType(entity.getClass());
    }

    public Object getConfig(String name) {
        return configs.get(name);
    }

    public AmberConfig getAmberConfig() {
        return (AmberConfig) getConfig("cz.solmetro.amber.config.AmberConfig");
    }

    public Map<Class<?>, Transformer> getJsonTransformers() {
        return jsonTransformers;
    }

    public void registerJsonTransformer(Transformer transformer, Class<?> type) {
        jsonTransformers.put(type, transformer);
    }

    /**
     * Puts an item into the chest. A later put under the same key replaces the earlier item.
     */
    public <T> void put(Class<T> key, T item) {
        chest.put(key, item);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> key) {
        return (T) chest.get(key);
    }

    public synchronized SyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new SyncManager(this);
        }
        return syncManager;
    }

    public static boolean isMultitenant() {
        return instance.getResources().getBoolean(R.bool.is_multitenant);
    }

    /**
     * The tenants besides the master tenant.
     */
    public static List<ITenant> getTenants() {
        return instance.tenants;
    }

    /**
     * Every tenant with a database: the master tenant first in multitenant builds, then the others.
     */
    public static List<ITenant> getAllTenants() {
        List<ITenant> result = new ArrayList<>();
        if (isMultitenant()) {
            result.add(MasterTenant.getInstance());
        }
        result.addAll(instance.tenants);
        return result;
    }

    /**
     * In multitenant builds reloads the active tenants from the master database. A single tenant
     * build keeps its one tenant.
     */
    public static void updateTenants() {
        if (!isMultitenant()) {
            return;
        }
        TenantFilter filter = new TenantFilter();
        filter.state = EntityState.Active;
        List<ITenant> result = new ArrayList<>();
        for (Tenant tenant : instance.getDao(Tenant.class).getByFilter(filter, MasterTenant.getInstance())) {
            if (!tenant.getId().equals(MasterTenant.getInstance().getId())) {
                result.add(tenant);
            }
        }
        instance.tenants = result;
    }
}
