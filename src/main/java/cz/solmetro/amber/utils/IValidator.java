package cz.solmetro.amber.utils;

/**
 * Tells whether a value entered for a property is valid.
 */
public interface IValidator<T> {
    boolean isValid(T value);
}
