package cz.solmetro.amber.dao;

import java.util.UUID;

/**
 * The tenant of the master database, which lists the other tenants in multitenant builds.
 */
public final class MasterTenant extends FixedTenant {
    private static final MasterTenant INSTANCE = new MasterTenant();

    private MasterTenant() {
        super(UUID.fromString("00000000-0000-0000-0000-000000000001"), "master");
    }

    public static MasterTenant getInstance() {
        return INSTANCE;
    }
}
