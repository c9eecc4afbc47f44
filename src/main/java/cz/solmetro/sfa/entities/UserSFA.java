package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.User;

import java.util.UUID;

/**
 * The sales data of a user.
 */
public final class UserSFA {
    private final User user;

    private UserSFA(User user) {
        this.user = user;
    }

    /**
     * The current user, or null before the first synchronization.
     */
    public static UserSFA getCurrent() {
        User user = User.getCurrent();
        return user == null ? null : new UserSFA(user);
    }

    public UUID getPrimaryAreaId() {
        return user.getPrimaryAreaId();
    }
}
