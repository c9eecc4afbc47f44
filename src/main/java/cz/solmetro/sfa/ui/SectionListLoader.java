package cz.solmetro.sfa.ui;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;

/**
 * Loads a section's list off the main thread: the select of the clauses, one item per row. It
 * loads again when an entity of an observed class (none for null) is saved; a failure is an ERROR
 * result with an empty list.
 */
public class SectionListLoader<T> extends AsyncTaskLoaderBase<EntityResult<CollectionBase<T>>> {
    private final IClause[] clauses;
    private final ICursorConvertor<T> convertor;

    public SectionListLoader(Context context, IClause[] clauses, Class<?>[] observedClasses, ICursorConvertor<T> convertor) {
        super(context);
        this.clauses = clauses;
        this.convertor = convertor;
        if (observedClasses != null) {
            setObservedClasses(observedClasses);
        }
    }

    @Override
    public EntityResult<CollectionBase<T>> loadInBackground() {
        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(new SqlSelectGenerator().getSelect(clauses), StatementBuilder.StatementType.SELECT)) {
            return new EntityResult.Builder<CollectionBase<T>>(getContext()).setEntity(new CollectionBase<>(cursor, convertor)).build();
        } catch (Exception e) {
            LogMessage.logException(e);
            return new EntityResult.Builder<CollectionBase<T>>(getContext())
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.unknown_error)
                    .setEntity(new CollectionBase<>())
                    .build();
        }
    }
}
