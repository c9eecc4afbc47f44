/*
 * Declares the data access operations for one SfaEntity type: loading by id, saving single rows or
 * collections, filtered queries and counts, and cache and permission resets. Most operations come
 * in pairs, one with an explicit ITenant and one without. Filters can be passed as an IDaoFilter
 * or directly as a clause array; both forms exist for getByFilter and getCountOf. getDbDao exposes
 * the underlying ORMLite Dao keyed by UUID, and getType gives the entity class this DAO serves.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.dao.Dao;

import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaEntity;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface ISfaDao<T extends SfaEntity> {
    Class<T> getType();

    Dao<T, UUID> getDbDao();

    T load(UUID id);

    T load(UUID id, ITenant tenant);

    void save(T object);

    void save(Collection<T> data);

    void save(T object, ITenant tenant);

    void save(Collection<T> data, ITenant tenant);

    List<T> getByIds(List<UUID> ids);

    List<T> getByFilter(IDaoFilter filter);

    List<T> getByFilter(IDaoFilter filter, ITenant tenant);

    List<T> getByFilter(IClause[] clauses);

    List<T> getByFilter(IClause[] clauses, ITenant tenant);

    long getCountOf(IDaoFilter filter);

    long getCountOf(IDaoFilter filter, ITenant tenant);

    long getCountOf(IClause[] clauses);

    long getCountOf(IClause[] clauses, ITenant tenant);

    int refresh(T entity);

    void resetRowIsAllowed(List<UUID> ids, ITenant tenant);

    void resetFullContentAllowed(List<UUID> fullContentAllowedIds, ITenant tenant);

    void clearCache();

    /**
     * Called by the synchronization after the server's rows of this type were stored.
     */
    void loadedFromJson(Collection<T> objects);

    void enableAdvancedLogOnSave();
}
