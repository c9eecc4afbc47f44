/*
 * Keys entities first by database file path, then by id, so the same id in two tenant databases
 * stays separate. The single-item methods lock this map.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A DAO's cache of loaded entities, per database file and id.
 */
public class EntityMap<T extends SfaEntity> {
    private final Map<String, Map<UUID, T>> items = new HashMap<>();

    public synchronized T get(Db db, UUID id) {
        Map<UUID, T> map = items.get(db.getDatabasePath());
        // Null when either the database or the id is unknown.
        return map == null ? null : map.get(id);
    }

    public synchronized void put(T item) {
        // An item without a database has no path to file it under, so it is not cached.
        if (item == null || item.getDb() == null) {
            return;
        }
        Map<UUID, T> map = items.get(item.getDb().getDatabasePath());
        if (map == null) {
            map = new HashMap<>();
            items.put(item.getDb().getDatabasePath(), map);
        }
        // A later item with the same id in the same database replaces the earlier one.
        map.put(item.getId(), item);
    }

    /**
     * Takes the lock once per item, so other threads may see the list partly stored.
     */
    public void put(List<T> list) {
        for (T item : list) {
            put(item);
        }
    }

    public synchronized void clear() {
        items.clear();
    }
}
