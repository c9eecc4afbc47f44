/*
 * A server instance whose id, name and address are fixed at construction and never change, unlike
 * the custom instance read from preferences.
 */
package cz.solmetro.amber.entities;

public class PredefinedServerInstance implements ServerInstance {
    private final String id;
    private final String name;
    private final String url;

    public PredefinedServerInstance(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
