package cz.solmetro.amber.entities;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.ISfaDao;

import java.util.ArrayList;

/**
 * The entities a DAO gives for a filter, loaded when the collection is made.
 */
public class EntityCollection<T extends SfaEntity> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public EntityCollection(ISfaDao<T> dao, IDaoFilter filter) {
        super(dao.getByFilter(filter));
    }
}
