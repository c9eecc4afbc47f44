/*
 * The state lives in two ThreadLocals, so each thread has its own nesting depth and its own
 * pending classes. Calls to transactionBegin and transactionEnd must pair up on the same thread,
 * or the depth never returns to zero and nothing collected is sent.
 */
package cz.solmetro.amber.dao;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.SfaEntity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Announces saved entities by class. Inside a transaction the classes are collected and announced
 * when the outermost transaction ends; outside one at once.
 */
public final class SavedEntityCollector {
    /**
     * Number of open nested transactions on this thread; zero means none is open.
     */
    private static final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);
    /**
     * Classes saved inside the open transaction, each kept once in first-saved order, so saving
     * ten rows of one class sends one broadcast.
     */
    private static final ThreadLocal<Set<Class<?>>> saved = ThreadLocal.withInitial(LinkedHashSet::new);

    private SavedEntityCollector() {
    }

    public static void transactionBegin() {
        depth.set(depth.get() + 1);
    }

    public static void transactionEnd() {
        depth.set(depth.get() - 1);
        // Only the outermost end flushes: with begin, begin, end, end, the first end leaves the
        // depth at 1 and sends nothing.
        if (depth.get() == 0) {
            Set<Class<?>> types = new LinkedHashSet<>(saved.get());
            saved.get().clear();
            for (Class<?> type : types) {
                broadcast(type);
            }
        }
    }

    public static void add(SfaEntity entity) {
        // Entities whose isSaveBroadcastAllowed is false are neither collected nor announced.
        if (!entity.isSaveBroadcastAllowed()) {
            return;
        }
        if (depth.get() > 0) {
            saved.get().add(entity.getClass());
        } else {
            broadcast(entity.getClass());
        }
    }

    private static void broadcast(Class<?> type) {
        Application app = Application.getInstance();
        // Without an Application instance the class is dropped and no broadcast is sent.
        if (app != null) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(UnitOfWork.getSaveAction(type)));
        }
    }
}
