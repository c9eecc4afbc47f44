package cz.solmetro.amber.module;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.SfaEntity;

import flexjson.transformer.Transformer;

import java.util.HashMap;
import java.util.Map;

/**
 * A part of the application that registers its entity DAOs, JSON transformers, configs and chest
 * items when the application starts.
 */
public abstract class Module {

    private final Application app;

    public Module(Application app) {
        this.app = app;
    }

    protected Application app() {
        return app;
    }

    public abstract void init();

    public Map<String, Object> createConfigs() {
        return new HashMap<>();
    }

    protected <T extends SfaEntity> void registerDao(Class<T> type, ISfaDao<T> dao) {
        // The server type is the module's name, e.g. "SFA" for SfaModule, and the class name.
        String module = getClass().getSimpleName().replace("Module", "").toUpperCase();
        app.getDaoManager().register(type, dao, module + ";" + type.getSimpleName());
    }

    protected void registerJsonTransformer(Transformer transformer, Class<?> type) {
        app.registerJsonTransformer(transformer, type);
    }

    protected <T> void insertItemToChest(Class<T> key, T item) {
        app.put(key, item);
    }
}
