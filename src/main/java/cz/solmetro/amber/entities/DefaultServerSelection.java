/*
 * Resolves the chosen server by matching an id kept in the default shared preferences against a
 * fixed list of instances; getSelected rereads the preference on every call.
 */
package cz.solmetro.amber.entities;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the chosen server's id in the preferences. Without a choice the first instance is used.
 */
public class DefaultServerSelection implements ServerSelection {
    public static final String SELECTED_SERVER = "cz.solmetro.amber.entities.SelectedServer";

    private final Context context;
    private final Iterable<ServerInstance> instances;

    public DefaultServerSelection(Context context, Iterable<ServerInstance> instances) {
        this.context = context;
        this.instances = instances;
    }

    /**
     * Wraps one instance in a single-element list, so getSelected always returns that instance.
     */
    public DefaultServerSelection(Context context, ServerInstance instance) {
        this(context, java.util.Collections.singletonList(instance));
    }

    @Override
    public Iterable<ServerInstance> getInstances() {
        return instances;
    }

    @Override
    public ServerInstance getSelected() {
        // With no saved id this is null, nothing matches, and the first instance is returned; an
        // empty list gives null.
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_SERVER, null);
        ServerInstance first = null;
        for (ServerInstance instance : instances) {
            if (first == null) {
                first = instance;
            }
            if (instance.getId().equals(id)) {
                return instance;
            }
        }
        return first;
    }

    @Override
    public void setSelected(ServerInstance instance) {
        // apply changes the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_SERVER, instance.getId()).apply();
    }
}
