package cz.solmetro.amber;

/**
 * A lazily built string.
 */
public interface Text {
    String asString() throws Exception;
}
