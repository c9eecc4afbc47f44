/*
 * Tenant data access that, after tenants are read from JSON, calls deactivate() on every stored
 * active tenant whose id is not in the loaded collection. Ids are compared with a nested scan.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.filters.TenantFilter;

import java.util.Collection;
import java.util.List;

public class TenantDao extends SfaDao<Tenant> {
	public TenantDao() {
		super(Tenant.class);
	}

	@Override
	public void loadedFromJson(Collection<Tenant> jsonObjects) {
		TenantFilter filter = new TenantFilter();
		filter.state = EntityState.Active;
		List<Tenant> tenants = getByFilter(filter);
		for (Tenant tenant : tenants) {
			boolean found = false;
			for (Tenant jsonObject : jsonObjects) {
				if (jsonObject.getId().equals(tenant.getId())) {
					found = true;
					break;
				}
			}
			// The master tenant is never deactivated here, even when it is missing from the JSON.
			if (!found && !tenant.getId().equals(MasterTenant.getInstance().getId())) {
				tenant.deactivate();
			}
		}
	}
}
