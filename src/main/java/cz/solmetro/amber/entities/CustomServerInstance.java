package cz.solmetro.amber.entities;

import cz.solmetro.amber.common.SfaPreferences;

/**
 * A server whose address the user enters; the address is kept in the preferences.
 */
public class CustomServerInstance implements ServerInstance {
    public static final String ID = "cz.solmetro.amber.entities.CustomServerInstance";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "Custom";
    }

    @Override
    public String getUrl() {
        return SfaPreferences.getCustomServerUrl();
    }

    public void setUrl(String url) {
        SfaPreferences.setCustomServerUrl(url);
    }
}
