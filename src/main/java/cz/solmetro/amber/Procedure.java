/*
 * An action on one parameter that returns nothing and may throw checked exceptions.
 */
package cz.solmetro.amber;

public interface Procedure<T> {
    void execute(T parameter) throws Exception;
}
