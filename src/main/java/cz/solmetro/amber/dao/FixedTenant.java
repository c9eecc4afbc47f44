/*
 * A tenant with a fixed id, whose suffix serves both as its name and as its database schema
 * suffix.
 */
package cz.solmetro.amber.dao;

import java.util.UUID;

/**
 * A tenant known to the application itself rather than delivered by the server.
 */
abstract class FixedTenant implements ITenant {
    private final UUID id;
    private final String suffix;

    FixedTenant(UUID id, String suffix) {
        this.id = id;
        this.suffix = suffix;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        return suffix;
    }

    @Override
    public String getDbSchemaSuffix() {
        return suffix;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, against any ITenant implementation; hashCode hashes the same id, so
        // equal tenants hash alike.
        return o instanceof ITenant && id.equals(((ITenant) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
