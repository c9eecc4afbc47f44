/*
 * Runs a DAO load on the loader's background thread and wraps the outcome in an EntityResult for
 * the UI. The class given at construction both picks the DAO and is registered as the observed
 * class.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;

import java.util.UUID;

/**
 * Loads one entity by its id; a missing entity or a failure gives an error result. Loads again
 * when an entity of the class is saved.
 */
public class EntityLoader<T extends SfaEntity> extends AsyncTaskLoaderBase<EntityResult<T>> {
    private final Class<T> type;
    private final UUID id;

    public EntityLoader(final Context context, final Class<T> type, final UUID id) {
        super(context);
        this.type = type;
        this.id = id;
        setObservedClasses(type);
    }

    @Override
    public EntityResult<T> loadInBackground() {
        try {
            final T entity = Application.getInstance().getDao(type).load(id);
            // A null from the DAO means no record with this id; it becomes an ERROR result with
            // the not-found text rather than an exception.
            if (entity == null) {
                return new EntityResult.Builder<T>(getContext()).setResultType(Result.ResultType.ERROR).setDescription(R.string.record_not_found).build();
            }
            return new EntityResult.Builder<T>(getContext()).setEntity(entity).build();
        } catch (final Exception e) {
            LogMessage.logException(e);
            return new EntityResult.Builder<T>(getContext()).setResultType(Result.ResultType.ERROR).setDescription(R.string.unknown_error).build();
        }
    }
}
