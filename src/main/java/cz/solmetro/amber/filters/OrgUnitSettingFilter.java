/*
 * Selects OrgUnit settings by state, setting type and unit, after the base clauses.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.*;
import cz.solmetro.amber.entities.*;

import java.util.List;
import java.util.UUID;

public class OrgUnitSettingFilter extends DaoFilterBase {
    public EntityState state;
    public UUID settingTypeId;
    public UUID orgUnitId;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new ClauseCollection(super.getFilter()),
                new EqualFilter("state", state),
                new EqualFilter("setting_type_id", settingTypeId),
                new EqualFilter("org_unit_scope_id", orgUnitId)
        };
    }
}
