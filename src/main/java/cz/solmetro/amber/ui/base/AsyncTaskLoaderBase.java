/*
 * A loader that caches its last result and loads again when a local broadcast reports a save of an
 * observed entity class. onStartLoading registers the receiver once, redelivers any cached result
 * and forces a load when there is none or the content changed. deliverResult caches and forwards
 * only while started. onReset cancels, drops the cache and unregisters. setObservedClasses must be
 * called before the first start, since registration happens once.
 */
package cz.solmetro.amber.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.UnitOfWork;

/**
 * A loader that keeps its result, delivers it again to a new host, and loads again when an entity
 * of an observed class is saved.
 */
public abstract class AsyncTaskLoaderBase<T> extends AsyncTaskLoader<T> {
    private final BroadcastReceiver observer = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // onContentChanged forces a load while the loader is started; otherwise it only flags
            // the change for the next start.
            onContentChanged();
        }
    };
    private Class<?>[] observedClasses = new Class<?>[0];
    private boolean observing;
    private T result;

    public AsyncTaskLoaderBase(final Context context) {
        super(context);
    }

    /**
     * The entity classes whose save makes the loader load again while it is started.
     */
    protected void setObservedClasses(final Class<?>... observedClasses) {
        this.observedClasses = observedClasses;
    }

    @Override
    public void deliverResult(@Nullable final T data) {
        // After a reset a late background result is dropped instead of filling the cache again.
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The flag keeps a later start from registering the same receiver again.
        if (!observing) {
            for (final Class<?> type : observedClasses) {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(observer, UnitOfWork.createSaveIntentFilter(type));
            }
            observing = true;
        }
        // A null result counts as nothing cached, so a loader whose load returns null loads again
        // on every start.
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
        if (observing) {
            // One call covers every observed class, since the single receiver was registered with
            // one filter per class.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(observer);
            observing = false;
        }
    }
}
