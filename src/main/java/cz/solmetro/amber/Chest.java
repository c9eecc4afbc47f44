package cz.solmetro.amber;

/**
 * Replaceable items kept by their key class (the application's chest).
 */
public interface Chest {
    <T> T get(Class<T> key);
}
