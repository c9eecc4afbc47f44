package cz.solmetro.amber.entities;

/**
 * A synchronization server the user may choose.
 */
public interface ServerInstance {
    String getId();

    String getName();

    String getUrl();
}
