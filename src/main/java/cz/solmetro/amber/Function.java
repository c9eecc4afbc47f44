/*
 * A function from one input to one output that may throw checked exceptions.
 */
package cz.solmetro.amber;

public interface Function<I, O> {
    O apply(I input) throws Exception;
}
