package cz.solmetro.amber.config;

import cz.solmetro.amber.entities.User;

/**
 * Settings of the amber module.
 */
public class AmberConfig {
    public User getCurrentUser() {
        return User.getCurrent();
    }
}
