package cz.solmetro.amber.entities;

import java.util.List;
import java.util.UUID;

/**
 * An entity placed in a tree of entities of the same kind.
 */
public interface IHierarchyEntity<T> {
    UUID getId();

    String getName();

    UUID getParentId();

    int getHierarchyLevel();

    List<T> getHierarchyChildren();
}
