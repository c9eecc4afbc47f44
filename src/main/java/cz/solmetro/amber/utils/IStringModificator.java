/*
 * A single method that maps a field's string to a new string.
 */
package cz.solmetro.amber.utils;

public interface IStringModificator {
    String apply(String field);
}
