package cz.solmetro.amber.dao;

import java.util.UUID;

/**
 * The one tenant of a single tenant build.
 */
public final class SingleTenant extends FixedTenant {
    private static final SingleTenant INSTANCE = new SingleTenant();

    private SingleTenant() {
        super(UUID.fromString("00000000-0000-0000-0000-000000000002"), "single");
    }

    public static SingleTenant getInstance() {
        return INSTANCE;
    }
}
