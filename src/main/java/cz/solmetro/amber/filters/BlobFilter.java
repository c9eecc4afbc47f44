/*
 * Builds the query clauses for selecting blobs: the base filter's clauses first as one wrapped
 * collection, then equality and membership tests on the fields the caller set, then the sort order
 * as the last element.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class BlobFilter extends DaoFilterBase {
    public EntityState state;
    public UUID parentId;
    public List<Blob.SyncState> syncStates;
    public List<UUID> typeIds;
    public List<UUID> subTypeIds;
    public SortingClause sorting;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                new EqualFilter("parent_id", parentId),
                new InFilter("sync_state", syncStates),
                new InFilter("type_id", typeIds),
                new InFilter("subtype_id", subTypeIds),
                sorting
        };
    }

    /**
     * Newest first: sorts on the date_created column in descending order.
     */
    public static SortingClause getSortingByCreatedDateDesc() {
        return new SortingClause("date_created", SortingDirection.DESC);
    }
}
