package cz.solmetro.amber.entities;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.ISfaDao;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A serializable list of entities, given or found by a DAO's filter.
 */
public class EntityCollection<T extends SfaEntity> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public EntityCollection(Collection<T> items) {
        super(items);
    }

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
