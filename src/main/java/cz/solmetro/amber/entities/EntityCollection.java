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
}
