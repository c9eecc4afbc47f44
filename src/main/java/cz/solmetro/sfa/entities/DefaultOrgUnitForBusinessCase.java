package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

/**
 * The org unit a new business case of the customer belongs to: the first of the customer's areas
 * that is one of the current user's areas, else the user's primary area, else the customer's own
 * area.
 */
public final class DefaultOrgUnitForBusinessCase implements Value<UUID> {
    private final UUID customerId;

    public DefaultOrgUnitForBusinessCase(UUID customerId) {
        this.customerId = customerId;
    }

    @Override
    public UUID value() throws Exception {
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
        for (UUID areaId : customer.getAreaIds()) {
            for (OrgUnit area : new AreasForCurrentUser()) {
                if (area.getId().equals(areaId)) {
                    return areaId;
                }
            }
        }
        UserSFA user = UserSFA.getCurrent();
        return user != null && user.getPrimaryAreaId() != null ? user.getPrimaryAreaId() : customer.getAreaId();
    }
}
