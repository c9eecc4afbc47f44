/*
 * Keeps serializable values keyed by class name, with per-key observers, for a host that calls
 * restore when created and save when its state is saved. Only content passes through the Bundle;
 * observers live in memory and are not restored. Reads create missing values lazily and writes
 * notify the key's observers.
 */
package cz.solmetro.amber.ui.base;

import android.os.Bundle;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.util.Objects.requireNonNull;

/**
 * The suitcase of a FragmentBase or a ControlActivityBase: values keyed by type name, written to
 * and read from the host's saved state.
 */
final class SavedSuitcase implements Suitcase {
    /**
     * All values go into one nested bundle under this key, so they cannot collide with the host's
     * other saved entries.
     */
    private static final String KEY = "cz.solmetro.amber.ui.base.SavedSuitcase";

    private final Map<String, Serializable> content = new ConcurrentHashMap<>();
    private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

    void restore(final Bundle savedInstanceState) {
        final Bundle saved = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY);
        if (saved != null) {
            for (final String key : saved.keySet()) {
                // requireNonNull makes the restore fail if a saved entry reads back as null.
                content.put(key, requireNonNull(saved.getSerializable(key)));
            }
        }
    }

    void save(final Bundle outState) {
        final Bundle saved = new Bundle();
        for (final Map.Entry<String, Serializable> entry : content.entrySet()) {
            saved.putSerializable(entry.getKey(), entry.getValue());
        }
        outState.putBundle(KEY, saved);
    }

    @Override
    public <VALUE> VALUE value(final Class<VALUE> type, final Value<Serializable> value) throws Exception {
        // Keys are class names, so one suitcase holds at most one value per class and two items of
        // the same type share it.
        synchronized (type.getName().intern()) {
            if (!content.containsKey(type.getName())) {
                content.put(type.getName(), value.value());
            }
            // A stored value of another class makes type.cast throw ClassCastException.
            return requireNonNull(type.cast(content.get(type.getName())));
        }
    }

    @Override
    public <VALUE> void put(final Class<VALUE> type, final Serializable value) throws Exception {
        synchronized (type.getName().intern()) {
            content.put(type.getName(), value);
            announce(type);
        }
    }

    @Override
    public <VALUE> void putIfNotExists(final Class<VALUE> type, final Value<Serializable> value) throws Exception {
        synchronized (type.getName().intern()) {
            if (!content.containsKey(type.getName())) {
                content.put(type.getName(), value.value());
            }
            // Observers are told even when the existing value was kept.
            announce(type);
        }
    }

    @Override
    public <VALUE> void observe(final Class<VALUE> type, final Procedure<Void> target, final boolean replay) throws Exception {
        synchronized (type.getName().intern()) {
            if (!targets.containsKey(type.getName())) {
                targets.put(type.getName(), new ArrayList<>());
            }
            requireNonNull(targets.get(type.getName())).add(target);
            if (replay && content.containsKey(type.getName())) {
                // Replay runs the new target immediately only if a value is already stored.
                target.execute(null);
            }
        }
    }

    @Override
    public <VALUE> void announce(final Class<VALUE> type) throws Exception {
        synchronized (type.getName().intern()) {
            if (targets.containsKey(type.getName())) {
                // Loops over a copy of the list so targets may add observers while being notified.
                for (final Procedure<Void> target : new ArrayList<>(requireNonNull(targets.get(type.getName())))) {
                    target.execute(null);
                }
            }
        }
    }
}
