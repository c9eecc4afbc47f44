package cz.solmetro.amber;

/**
 * A lazily computed value.
 */
public interface Value<T> {
    T value() throws Exception;
}
