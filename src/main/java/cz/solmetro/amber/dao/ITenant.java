package cz.solmetro.amber.dao;

import java.util.UUID;

/**
 * A tenant with its own database, named sfa_<schema suffix>.sqlite.
 */
public interface ITenant {
    UUID getId();

    String getName();

    String getDbSchemaSuffix();
}
