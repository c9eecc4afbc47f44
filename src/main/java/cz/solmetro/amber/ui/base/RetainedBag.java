/*
 * Keeps values keyed by text in a headless fragment and notifies observers registered per key.
 * Hosts call attach in onCreate so that of, which only looks up the tag and returns null before
 * attach, finds the bag. Each key's operations lock on its interned string.
 */
package cz.solmetro.amber.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.util.Objects.requireNonNull;

/**
 * A retained fragment without view that serves as the bag of a FragmentBase or a
 * ControlActivityBase: its content outlives configuration changes, its observers do not.
 */
public final class RetainedBag extends Fragment implements Bag {
    /**
     * Used both to find an existing bag in a manager and to name a newly added one.
     */
    private static final String TAG = "cz.solmetro.amber.ui.base.RetainedBag";

    private final Map<String, Object> content = new ConcurrentHashMap<>();
    private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

    /**
     * Adds the bag to the manager unless it is there already (it was restored with the host).
     */
    static RetainedBag attach(final FragmentManager manager) {
        RetainedBag bag = (RetainedBag) manager.findFragmentByTag(TAG);
        if (bag == null) {
            bag = new RetainedBag();
            // commitNow adds the fragment synchronously, so an of() right after attach already
            // finds it.
            manager.beginTransaction().add(bag, TAG).commitNow();
        }
        return bag;
    }

    static Bag of(final FragmentManager manager) {
        return (RetainedBag) manager.findFragmentByTag(TAG);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // the host of the next configuration observes again
        targets.clear();
    }

    @Override
    public <VALUE> VALUE value(final Text key, final Class<VALUE> type, final Value<VALUE> value) throws Exception {
        // Interned strings give one lock object per key text, so two threads creating the same key
        // run value() only once.
        synchronized (key.asString().intern()) {
            if (!content.containsKey(key.asString())) {
                content.put(key.asString(), value.value());
            }
            // type.cast throws if the key already holds a different type, and requireNonNull
            // rejects a stored or produced null.
            return requireNonNull(type.cast(content.get(key.asString())));
        }
    }

    @Override
    public <VALUE> void put(final Text key, final Class<VALUE> type, final VALUE value) throws Exception {
        synchronized (key.asString().intern()) {
            content.put(key.asString(), value);
            // Observers run synchronously inside the lock, on the caller's thread.
            announce(key);
        }
    }

    @Override
    public <VALUE> void putIfNotExists(final Text key, final Class<VALUE> type, final Value<VALUE> value) throws Exception {
        synchronized (key.asString().intern()) {
            if (!content.containsKey(key.asString())) {
                content.put(key.asString(), value.value());
            }
            // Announces even when the existing value was kept, so observers run either way.
            announce(key);
        }
    }

    @Override
    public void observe(final Text key, final Procedure<Void> target, final boolean replay) throws Exception {
        synchronized (key.asString().intern()) {
            if (!targets.containsKey(key.asString())) {
                targets.put(key.asString(), new ArrayList<>());
            }
            requireNonNull(targets.get(key.asString())).add(target);
            if (replay && content.containsKey(key.asString())) {
                // With replay, a new observer runs at once if the key already has content.
                target.execute(null);
            }
        }
    }

    @Override
    public void announce(final Text key) throws Exception {
        synchronized (key.asString().intern()) {
            if (targets.containsKey(key.asString())) {
                // Iterates a copy so an observer that registers another observer during
                // notification does not break the loop.
                for (final Procedure<Void> target : new ArrayList<>(requireNonNull(targets.get(key.asString())))) {
                    target.execute(null);
                }
            }
        }
    }
}
