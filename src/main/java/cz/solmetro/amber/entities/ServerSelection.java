package cz.solmetro.amber.entities;

import android.content.Context;

import cz.solmetro.amber.Function;

/**
 * The servers offered to the user and the one chosen.
 */
public interface ServerSelection {
    Iterable<ServerInstance> getInstances();

    ServerInstance getSelected();

    void setSelected(ServerInstance instance);

    /**
     * Builds the selection; the application keeps one in its chest.
     */
    interface Source extends Function<Context, ServerSelection> {
    }
}
