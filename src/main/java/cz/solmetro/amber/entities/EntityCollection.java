package cz.solmetro.amber.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.ISfaDao;

/**
 * The entities the filter selects from the DAO, loaded when the collection is made.
 */
public class EntityCollection<T extends SfaEntity> extends CollectionBase<T> {
    private static final long serialVersionUID = 1L;

    public EntityCollection(ISfaDao<T> dao, IDaoFilter filter) {
        super(dao.getByFilter(filter));
    }

    /**
     * The only entity, null when there is none; more than one is an error.
     */
    public T singleOrNull() {
        if (size() > 1) {
            throw new IllegalStateException("More than one entity: " + size());
        }
        return isEmpty() ? null : get(0);
    }
}
