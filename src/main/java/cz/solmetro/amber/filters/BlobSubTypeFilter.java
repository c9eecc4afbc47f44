/*
 * Builds clauses for blob subtypes: base clauses, then state, then the parent blob type through
 * the type_id column, then an optional test on whether client_file_persistence is null.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class BlobSubTypeFilter extends DaoFilterBase {
    public EntityState state;
    /**
     * True: only types without a file persistence; false: only types with one; null: any.
     */
    public Boolean isClientFilePersistenceNull;
    public UUID blobTypeId;

    @Override
    public IClause[] getFilter() {
        // When isClientFilePersistenceNull is null, the last array slot is left null rather than
        // holding a NullableFilter.
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                new EqualFilter("type_id", blobTypeId),
                isClientFilePersistenceNull == null ? null : new NullableFilter("client_file_persistence", isClientFilePersistenceNull)
        };
    }
}
