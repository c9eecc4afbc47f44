package cz.solmetro.amber.collections;

/**
 * A question asked of each item of a collection.
 */
public interface CollectionQuery<T, R> {
    R apply(T item);
}
