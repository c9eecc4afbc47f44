/*
 * Three maps filled together by register link an entity class, its DAO and its server type both
 * ways. Lookup by class throws when nothing is registered, while lookup by server type returns
 * null. Linked maps keep registration order for getRegisteredClasses and clearCache.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered entity classes with their DAOs and server types ("<MODULE>;<class name>", e.g.
 * "SFA;Scenario").
 */
public class DaoManager {
    private final Map<Class<?>, ISfaDao<?>> daos = new LinkedHashMap<>();
    private final Map<String, ISfaDao<?>> byServerType = new LinkedHashMap<>();
    private final Map<Class<?>, String> serverTypes = new LinkedHashMap<>();

    /**
     * Registering a class again replaces its DAO and server type.
     */
    public <T extends SfaEntity> void register(Class<T> type, ISfaDao<T> dao, String serverType) {
        daos.put(type, dao);
        serverTypes.put(type, serverType);
        byServerType.put(serverType, dao);
    }

    @SuppressWarnings("unchecked")
    public <T extends SfaEntity> ISfaDao<T> getDao(Class<T> type) {
        ISfaDao<T> dao = (ISfaDao<T>) daos.get(type);
        if (dao == null) {
            // A missing registration fails here at once rather than as a null DAO later.
            throw new IllegalArgumentException("No DAO registered for " + type.getName());
        }
        return dao;
    }

    @SuppressWarnings("unchecked")
    public <T extends SfaEntity> ISfaDao<T> getDao(String serverType) {
        // Null for an unknown server type; callers check before use.
        return (ISfaDao<T>) byServerType.get(serverType);
    }

    public String getServerType(Class<?> type) {
        return serverTypes.get(type);
    }

    public List<Class<?>> getRegisteredClasses() {
        // A copy in registration order; changing it leaves the manager untouched.
        return new ArrayList<>(daos.keySet());
    }

    public void clearCache() {
        for (ISfaDao<?> dao : daos.values()) {
            dao.clearCache();
        }
    }
}
