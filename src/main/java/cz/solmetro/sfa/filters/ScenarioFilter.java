/*
 * Builds the query clauses for scenarios from independent criteria. State and mobile realization
 * are equality tests, related activity types come from a subquery driven by a nested
 * ActivityTypeFilter, assigned areas use a null-or-subquery test, and customer scope uses a
 * hand-built EXISTS clause. Two static factories preset these criteria for business and
 * acquisition visits. The sorting field always takes the last array slot and can be replaced.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioState;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Criteria for scenarios: state, related activity types (a filter on them), a customer in the
 * scenario's customer scope, realization on the mobile client and the areas the scenario is
 * assigned to (a scenario without an area scope is assigned to every area). Sorted by name.
 */
public class ScenarioFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ScenarioState state;
	/**
	 * Its own getFilter result selects activity type ids; a scenario is kept when its
	 * related_activity_type_id is among them.
	 */
	public ActivityTypeFilter relatedActivityTypes;
	public UUID customerIdInScope;
	/**
	 * A Boolean rather than a boolean, so it can stay null when unset; the business factory sets
	 * it to true.
	 */
	public Boolean enableRealizationOnMobileClient;
	/**
	 * A scenario passes when its area_scopes_id is null, or when that set has a member whose
	 * org_unit_id is in this list. For example, a scenario scoped to areas A and B passes for the
	 * list [B, C].
	 */
	public List<UUID> assignedToAreasId;
	/**
	 * Defaults to localized name ascending; assigning null leaves null in the last array slot.
	 */
	public SortingClause sorting = new LocalizedColumnSorting("name", SortingDirection.ASC);

	@Override
	public IClause[] getFilter()
	{
		// Order of the array: base criteria, equality tests, the subquery and custom clauses, and
		// sorting last.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			new EqualFilter("state", state),
			new EqualFilter("enable_realization_on_mobile_client", enableRealizationOnMobileClient),
			relatedActivityTypes == null ? null : new SubQueryFilter<ActivityType>("related_activity_type_id",
					SfaApp.getInstance().getDao(ActivityType.class).getDbDao(), "id", relatedActivityTypes.getFilter()),
			assignedToAreasId == null ? null : new OrFilter(new NullableFilter("area_scopes_id", true),
					new SubQueryFilter<OrgUnitSetMember>("area_scopes_id", SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(),
							"entity_set_id", new InFilter("org_unit_id", assignedToAreasId))),
			customerIdInScope == null ? null : new CustomerInScopeClause(customerIdInScope),
			sorting
		};
	}

	/**
	 * Active scenarios of active business activity types other than the acquisition visit that
	 * can be realized on the mobile client.
	 */
	public static ScenarioFilter getFilterForBusinessActivity()
	{
		// Each call returns a new filter, so callers may change the result without affecting the
		// next one.
		ScenarioFilter filter = new ScenarioFilter();
		filter.state = ScenarioState.ACTIVE;
		// Limits the result to scenarios flagged for realization on the mobile client.
		filter.enableRealizationOnMobileClient = true;
		// The nested filter's clauses become the activity type subquery: active types of the
		// business category, with the acquisition type skipped.
		filter.relatedActivityTypes = new ActivityTypeFilter();
		filter.relatedActivityTypes.state = EntityState.Active;
		filter.relatedActivityTypes.category = ActivityTypeCategory.BUSINESS;
		filter.relatedActivityTypes.skipAcquisition = true;
		return filter;
	}

	/**
	 * Active scenarios of the active acquisition visit type.
	 */
	public static ScenarioFilter getFilterForAcquisitionActivity()
	{
		// Unlike the business factory, this leaves enableRealizationOnMobileClient null.
		ScenarioFilter filter = new ScenarioFilter();
		filter.state = ScenarioState.ACTIVE;
		filter.relatedActivityTypes = new ActivityTypeFilter();
		// Pins the related activity type to the acquisition visit id from the catalog container.
		filter.relatedActivityTypes.id = CatalogContainer.ActivityTypes.ACQUISITION_VISIT;
		filter.relatedActivityTypes.state = EntityState.Active;
		return filter;
	}

	/**
	 * The customer is in the scope of the scenario row (see CustomerScopeDefinitionFilterClause).
	 */
	private static final class CustomerInScopeClause extends FilterClause implements Serializable
	{
		/**
		 * Needed because the outer filter is Serializable and holds this clause when it is stored.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The customer whose membership in each scenario's scope is tested.
		 */
		private final UUID customerId;

		CustomerInScopeClause(UUID customerId)
		{
			// Only constructed by getFilter, which passes a non-null id.
			this.customerId = customerId;
		}

		@Override
		public String getSql(String table, List<Object> args)
		{
			// Falls back to tblScenario when no table is given, so the inner clause can still
			// refer to the id of the outer scenario row.
			final String scenarioId = column(table == null ? "tblScenario" : table, "id");
			// Rendered through value with the same args list that the scope clause receives
			// further on.
			String customer = value(customerId, args);
			// The scope clause is rendered against the customer alias SC, for the scenario server
			// type, with an owner test that ties owner_id to the outer scenario id.
			String scope = new CustomerScopeDefinitionFilterClause(SfaApp.getInstance().getServerType(Scenario.class), new FilterClause()
			{
				@Override
				public String getSql(String t, List<Object> a)
				{
					// Qualifies owner_id with whatever alias the scope clause passes in as t;
					// scenarioId is captured from the enclosing call.
					return column(t, "owner_id") + " = " + scenarioId;
				}
			}).getSql("SC", args);
			// Keeps the scenario row when a customer with this id exists and also satisfies the
			// scenario's scope.
			return "EXISTS (SELECT 1 FROM tblCustomer SC WHERE SC.id = " + customer + " AND " + scope + ")";
		}
	}
}
