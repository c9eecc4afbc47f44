package cz.solmetro.amber.ui.base.controls.common;

import android.os.Handler;
import android.os.Looper;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.Bag;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a load off the main thread and keeps its state in a bag under a key, so a host re-created
 * during or after the load sees it. Loads run one after another; observers run on the main thread.
 */
final class BackgroundLoad {
    enum State { NONE, LOADING, LOADED, FAILED }

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Value<Bag> bag;
    private final Text key;
    private final Procedure<Void> work;

    BackgroundLoad(final Value<Bag> bag, final Text key, final Procedure<Void> work) {
        this.bag = bag;
        this.key = key;
        this.work = work;
    }

    /**
     * Runs the target on the main thread whenever the state changes.
     */
    void observe(final Procedure<Void> target) throws Exception {
        bag.value().observe(key, v -> MAIN.post(() -> {
            try {
                target.execute(null);
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        }), false);
    }

    State state() throws Exception {
        return bag.value().value(key, State.class, () -> State.NONE);
    }

    /**
     * Loads unless a load has been started already.
     */
    void start() throws Exception {
        if (state() == State.NONE) {
            load();
        }
    }

    void load() throws Exception {
        final Bag bag = this.bag.value();
        bag.put(key, State.class, State.LOADING);
        EXECUTOR.execute(() -> {
            State state;
            try {
                work.execute(null);
                state = State.LOADED;
            } catch (final Exception e) {
                LogMessage.logException(e);
                state = State.FAILED;
            }
            try {
                bag.put(key, State.class, state);
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        });
    }
}
