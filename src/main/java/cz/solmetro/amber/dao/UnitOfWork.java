package cz.solmetro.amber.dao;

import android.content.IntentFilter;

/**
 * The local broadcasts sent after entities of a class were saved.
 */
public final class UnitOfWork {
    public static final String ACTION_SAVED = "cz.solmetro.amber.dao.UnitOfWork.Saved.";

    private UnitOfWork() {
    }

    public static String getSaveAction(Class<?> type) {
        return ACTION_SAVED + type.getName();
    }

    public static IntentFilter createSaveIntentFilter(Class<?> type) {
        return new IntentFilter(getSaveAction(type));
    }
}
