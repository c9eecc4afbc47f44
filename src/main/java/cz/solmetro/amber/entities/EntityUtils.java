/*
 * Null-safe helpers that return null for a null entity instead of calling its id or server-type
 * getter.
 */
package cz.solmetro.amber.entities;

import java.util.UUID;

public final class EntityUtils {
    private EntityUtils() {
    }

    public static UUID getNullableId(SfaEntity entity) {
        return entity == null ? null : entity.getId();
    }

    public static String getNullableServerType(SfaEntity entity) {
        return entity == null ? null : entity.getServerType();
    }
}
