/*
 * Holds customer search criteria in public fields and turns them into query clauses for the
 * customer table through getFilter, which reads every field once per call and builds a fresh
 * clause array. Callers fill the fields directly, copy them from another filter with
 * updateProperties, or restore defaults with reset. isEmpty tells whether the criteria differ from
 * those defaults. Most unset criteria add a null entry to the array. Others still add a clause and
 * pass their null or empty value to the clause class.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNotNullFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerEntityTag;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerOptimization;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuCatalogueType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CustomerFilter extends DaoFilterBase implements Serializable
{
	/**
	 * Fixed so that serialized instances keep deserializing after the class changes; changing it
	 * makes previously serialized filters unreadable.
	 */
	private static final long serialVersionUID = -154252447308558077L;

	public String NameLike;
	/**
	 * Code is matched with a LikeFilter, while the name, street, city and contact fields below use
	 * full-text matching.
	 */
	public String Code;
	public String ContactNameLike;
	public String CityLike;
	public String StreetLike;
	public UUID typeId;
	public UUID segmentId;
	public UUID districtId;
	public UUID chainId;
	public UUID networkId;
	public UUID scenarioId;
	public UUID inventoryId;
	public UUID entityId;
	public String serverEntityName;
	/**
	 * When customer assigned distributors are enabled in Setting, a customer matches if its own
	 * distributor_id equals this or any of its assignment rows names it as
	 * customer_distributor_id; otherwise only distributor_id is compared.
	 */
	public UUID distributorId;
	public List<UUID> entityTagIds;
	/**
	 * Selected relations for the customer_relation_id InFilter; when allowedRelations is non-null
	 * and this is null or empty, getFilter emits the raw clause 1 = 2 instead, so the query
	 * returns no rows.
	 */
	public List<UUID> relationIds;
    /**
     * A non-null value marks relations as restricted; it is passed through reset unchanged and
     * only cleared by updateProperties.
     */
    public List<UUID> allowedRelations;
    /**
     * The relation selection reset restores, and the one isEmpty compares relationIds against; it
     * is set only by the two-argument constructor.
     */
    public List<UUID> defaultRelations;
	/**
	 * A customer matches if this is its area_id or if an active CustomerArea row links it to this
	 * area.
	 */
	public UUID areaId;
	/**
	 * reset assigns either null or the shared DEFAULT_STATES list itself, not a copy, so editing
	 * this list after a reset also changes the defaults seen by every filter.
	 */
	public List<CustomerState> states;
	public List<UUID> volumeCategoryIds;
	public List<LocationSourceType> locationSources;
    /**
     * Null adds no clause; otherwise the visit-frequency subquery gets !AfterFrequency as its
     * final flag, the same flag the not-subscribed SKU clause sets to true, so true and false pick
     * opposite sides of that subquery.
     */
    public Boolean AfterFrequency;
    public Boolean IsWholesale;
    public Boolean OwnArea;
    public String IcoRightLike;
    public String Ico;
    /**
     * Taken from preferences when the instance is created, so later preference changes reach it
     * only through reset.
     */
    public CustomerSortingMode sortingMode = getDefaultSorting();
    public Boolean rowFullContentLoaded = true;
    /**
     * When true, the clause array also carries ColumnClause("id") and FromClause("tblCustomer") so
     * the query selects only ids.
     */
    public boolean onlyId = false;
	/**
	 * Null adds no clause; otherwise the planned-activity subquery for plannedDay is used with
	 * !isPlannedFroDay as its final flag.
	 */
	public Boolean isPlannedFroDay;
	public SfaDate plannedDay = SfaDate.getToday();
	public	UUID subscribedSkuId;
	public	UUID notSubscribedSkuId;
	/**
	 * Must stay non-null: getFilter calls clauses() and isEmpty calls isEmpty() on it, and a
	 * NullPointerException there is logged and rethrown as a RuntimeException.
	 */
	public CustomerQuestionResultFilter questionResult = new CustomerQuestionResultFilter.All();
	public ActivityAreaMode activityAreaMode = SfaPreferences.getDefaultActivityAreaMode();
    /**
     * When true, only customers whose relation is the prospect or customer relation from
     * CatalogContainer match; reset sets it to false.
     */
    public boolean isForBusinessCase;

	// default means which states should be included on default
	public static List<CustomerState> DEFAULT_STATES = new ArrayList<CustomerState>(Arrays.asList(new CustomerState[] { CustomerState.NEW, CustomerState.ACTIVE, CustomerState.UNDECIDED, CustomerState.POTENTIAL }));
    /**
     * isEmpty treats the filter as default only when locationSources holds exactly these values,
     * so a null locationSources list makes the filter count as non-empty.
     */
    public static List<LocationSourceType> DEFAULT_LOCATION_SOURCES = new ArrayList<LocationSourceType>(Arrays.asList(new LocationSourceType[] { LocationSourceType.NOT_SET, LocationSourceType.GPS, LocationSourceType.NETWORK, LocationSourceType.MANUAL, LocationSourceType.GEOCODING, LocationSourceType.UNKNOWN }));
    
    /**
     * Leaves allowedRelations and defaultRelations null, so relations are unrestricted and reset
     * sets relationIds to null.
     */
    public CustomerFilter()
    {
    }

	/**
	 * Both lists are stored by reference; defaultRelations is what reset restores into
	 * relationIds.
	 */
	public CustomerFilter(List<UUID> allowedRelations, List<UUID> defaultRelations)
	{
		this.allowedRelations = allowedRelations;
        this.defaultRelations = defaultRelations;
	}

    @Override
	public IClause[] getFilter()
	{
		// Taken once so that every validity check in both SKU subqueries compares against the same
		// date: a catalogue or item matches when its valid_from is on or before today, or null,
		// and its valid_to is on or after today, or null. Both catalogue and item must also be
		// Active, and the catalogue must be of the store-check type.
		SfaDate today = SfaDate.getToday();

		// The raw condition builds an SQLite date modifier from each row: with visit_frequency 14
		// it becomes datetime('now', '-14 days'), so rows whose last activity is older than 14
		// days satisfy it.
		FilterClause afterFrequencyClause =
		AfterFrequency != null
			? new AndFilter(
			new NullableFilter("visit_frequency", false),
			new SubQueryFilter<CustomerOptimization>("id", SfaApp.getInstance().<CustomerOptimization>getDao(CustomerOptimization.class).getDbDao(), "customer_id",
			new FilterClause[] {
			new IsNotNullFilter("last_activity_date_for_list"),
			(new RawFilter("last_activity_date_for_list < datetime('now', '-' || visit_frequency || ' days')"))
			},
			!AfterFrequency))
			: null;
		// Matches activities on plannedDay in the PLANNED state with a customer set, planned or
		// performed by the current user, or in one of the current user's areas. Built before the
		// try block, so a failure here is not logged by the catch below.
		FilterClause plannedDayClause =
		isPlannedFroDay != null
			? new SubQueryFilter<ActivitySfa>("id", SfaApp.getInstance().<ActivitySfa>getDao(ActivitySfa.class).getDbDao(), "customer_id",
			new FilterClause[]
				{
					new EqualFilter("realization_date", plannedDay),
					new EqualFilter("state", ActivityState.PLANNED),
					new NullableFilter("customer_id", false),
					new OrFilter(
						new EqualFilter("planned_by_id", User.getCurrent().getId()),
						new EqualFilter("performed_by_id", User.getCurrent().getId()),
						new InFilter("area_id", new ListOf<UUID>(new Mapped<SfaEntity, UUID>(SfaEntity::getId, new AreasForCurrentUser())))
					)
				},
			!isPlannedFroDay)
			: null;
		// Several entries load entities from their DAOs while the array is built, so a lookup
		// failure surfaces here.
		try
		{
			// The base class clauses come first and the sorting clause last. Type, segment, chain
			// and network each load the chosen entity and match its hierarchy path as a prefix via
			// the %s%% format: a path P becomes P%, so the chosen node and every node below it
			// match. Scenario and inventory go through the scope-definition clause keyed by their
			// server type name; entityId needs serverEntityName as well or is skipped.
			return new IClause[]
			{
				new ClauseCollection(super.getFilter()),
				onlyId ? new ColumnClause("id") : null,
				onlyId ? new FromClause("tblCustomer") : null,
				new EqualFilter("row_is_allowed", true),
				new EqualFilter("row_full_content_loaded", rowFullContentLoaded),
				new LikeFilter("code", Code),
				new FullTextFilter("name", NameLike),
				new FullTextFilter("street", StreetLike),
				new FullTextFilter("city", CityLike),
				new FullTextFilter("contact_name", ContactNameLike),
				new InFilter("state", states),
				Setting.getCustomerAssignedDistributorsEnabled()
					? new OrFilter(new EqualFilter("distributor_id", distributorId), new SubQueryFilter<CustomerAssignedDistributor>("id", SfaApp.getInstance().<CustomerAssignedDistributor>getDao(CustomerAssignedDistributor.class).getDbDao(), "customer_id", new IClause[] { new EqualFilter("customer_distributor_id", distributorId) }))
				    : new EqualFilter("distributor_id", distributorId),
				new EqualFilter("district_id", districtId),
				new EqualFilter("is_wholesaler", IsWholesale),
				new LikeFilter("ico", IcoRightLike, "%s%%"),
				new EqualFilter("ico", Ico),
				typeId == null ? null : new SubQueryFilter<CustomerType>("type_id", SfaApp.getInstance().<CustomerType>getDao(CustomerType.class).getDbDao(), "id", new IClause[] { new LikeFilter("hierarchy_path", SfaApp.getInstance().<CustomerType>getDao(CustomerType.class).load(typeId).getHierarchyPath(), "%s%%") }),
				segmentId == null ? null : new SubQueryFilter<CustomerSegment>("segment_id", SfaApp.getInstance().<CustomerSegment>getDao(CustomerSegment.class).getDbDao(), "id", new IClause[] { new LikeFilter("hierarchy_path", SfaApp.getInstance().<CustomerSegment>getDao(CustomerSegment.class).load(segmentId).getHierarchyPath(), "%s%%") }),
				chainId == null ? null : new SubQueryFilter<CustomerChain>("chain_id", SfaApp.getInstance().<CustomerChain>getDao(CustomerChain.class).getDbDao(), "id", new IClause[] { new LikeFilter("hierarchy_path", SfaApp.getInstance().<CustomerChain>getDao(CustomerChain.class).load(chainId).getHierarchyPath(), "%s%%") }),
				networkId == null ? null : new SubQueryFilter<CustomerNetwork>("network_id", SfaApp.getInstance().<CustomerNetwork>getDao(CustomerNetwork.class).getDbDao(), "id", new IClause[] { new LikeFilter("hierarchy_path", SfaApp.getInstance().<CustomerNetwork>getDao(CustomerNetwork.class).load(networkId).getHierarchyPath(), "%s%%") }),
				areaId == null ? null : new OrFilter(
					new EqualFilter("area_id", areaId),
					new SubQueryFilter<CustomerArea>("id", SfaApp.getInstance().<CustomerArea>getDao(CustomerArea.class).getDbDao(), "customer_uid", new IClause[] { new EqualFilter("state", EntityState.Active), new EqualFilter("area_uid", areaId) })
				),
				OwnArea == null ? null : new SubQueryFilter<OrgUnit>("area_id", SfaApp.getInstance().<OrgUnit>getDao(OrgUnit.class).getDbDao(), "id", new IClause[] {new EqualFilter("is_for_current_user", true)}, !OwnArea),
				scenarioId == null ? null : new CustomerScopeDefinitionFilterClause(SfaApp.getInstance().getServerType(Scenario.class), new EqualFilter("owner_id", scenarioId)),
				inventoryId == null ? null : new CustomerScopeDefinitionFilterClause(SfaApp.getInstance().getServerType(Inventory.class), new EqualFilter("owner_id", inventoryId)),
				entityId == null || serverEntityName == null ? null : new CustomerScopeDefinitionFilterClause(serverEntityName, new EqualFilter("owner_id", entityId)),
				entityTagIds == null ? null : new SubQueryFilter<CustomerEntityTag>("id", SfaApp.getInstance().<CustomerEntityTag>getDao(CustomerEntityTag.class).getDbDao(), "customer_id", new FilterClause[] { new InFilter("entity_tag_id", entityTagIds) }),
				(allowedRelations != null && (relationIds == null || relationIds.size() == 0)) ?
                    new RawFilter("1 = 2") :    // relations are restricted but none selected, can't get anything
                    new InFilter("customer_relation_id", relationIds),
				new InFilter("location_source", locationSources),
				plannedDayClause,
				afterFrequencyClause,
				new InFilter("volume_category_id", volumeCategoryIds),
				subscribedSkuId == null ? null : new SubQueryFilter<SkuCatalogue>("id", SfaApp.getInstance().<SkuCatalogue>getDao(SkuCatalogue.class).getDbDao(), "main_customer_id", new FilterClause[] {
					new EqualFilter("state", EntityState.Active),
					new EqualFilter("type", SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
					new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
					new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to")),
					new SubQueryFilter("id", SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(), "sku_catalogue_id", new FilterClause[] {
						new EqualFilter("sku_id", subscribedSkuId),
						new EqualFilter("state", EntityState.Active),
						new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
						new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to"))
					})
				}),
				notSubscribedSkuId == null ? null : new SubQueryFilter<SkuCatalogue>("id", SfaApp.getInstance().<SkuCatalogue>getDao(SkuCatalogue.class).getDbDao(), "main_customer_id", new FilterClause[] {
					new EqualFilter("state", EntityState.Active),
					new EqualFilter("type", SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
					new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
					new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to")),
					new SubQueryFilter("id", SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(), "sku_catalogue_id", new FilterClause[] {
						new EqualFilter("sku_id", notSubscribedSkuId),
						new EqualFilter("state", EntityState.Active),
						new OrFilter(new LessThanOrEqualFilter("valid_from", today), new IsNullFilter("valid_from")),
						new OrFilter(new GreaterThanOrEqualFilter("valid_to", today), new IsNullFilter("valid_to"))
					})
				}, true),
				questionResult.clauses(),
		        isForBusinessCase ? new OrFilter(new EqualFilter("customer_relation_id", CatalogContainer.AutomaxCustomerRelation.PROSPECT), new EqualFilter("customer_relation_id", CatalogContainer.AutomaxCustomerRelation.CUSTOMER)) : null,
				sortingMode == null ? null : sortingMode.getClause()
			};
		}
		catch (Exception e)
		{
			// Logged before wrapping, so callers see an unchecked exception and need not declare
			// one.
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies by reference, so list fields are shared with filterParams afterwards.
	 * isPlannedFroDay, plannedDay, activityAreaMode and defaultRelations are not passed on and
	 * keep this filter's current values.
	 */
	public void updateProperties(CustomerFilter filterParams)
	{
		updateProperties(filterParams.Code,
				filterParams.NameLike,
				filterParams.StreetLike,
				filterParams.CityLike,
				filterParams.ContactNameLike,
				filterParams.typeId,
				filterParams.segmentId,
				filterParams.chainId,
				filterParams.networkId,
				filterParams.distributorId,
				filterParams.states,
				filterParams.AfterFrequency,
				filterParams.IsWholesale,
				filterParams.OwnArea,
				filterParams.IcoRightLike,
				filterParams.areaId,
				filterParams.districtId,
				filterParams.entityTagIds,
				filterParams.relationIds,
				filterParams.sortingMode,
				filterParams.scenarioId,
				filterParams.Ico,
				filterParams.inventoryId,
				filterParams.entityId,
				filterParams.serverEntityName,
				filterParams.rowFullContentLoaded,
				filterParams.onlyId,
				filterParams.locationSources,
				filterParams.volumeCategoryIds,
				filterParams.subscribedSkuId,
				filterParams.notSubscribedSkuId,
				filterParams.questionResult,
				filterParams.allowedRelations,
                filterParams.isForBusinessCase
		);
	}

	/**
	 * includeStatus true clears the state filter, and false restores DEFAULT_STATES. relationIds
	 * returns to defaultRelations while allowedRelations is kept, so a restricted filter with no
	 * default relations matches nothing after reset. Sorting is reread from preferences,
	 * rowFullContentLoaded becomes true and onlyId false.
	 */
	public void reset(boolean includeStatus)
	{
		updateProperties(null, null, null, null, null, null, null, null, null, null,
				includeStatus ? null : DEFAULT_STATES,
				null, null, null, null, null, null, null,
				defaultRelations, getDefaultSorting(), null, null, null, null, null, true,
				false, DEFAULT_LOCATION_SOURCES, null, null, null,
				new CustomerQuestionResultFilter.All(), allowedRelations, false);
	}

	/**
	 * Assigns every argument as given with no copying or validation; the many same-typed
	 * positional parameters mean a new field must be added in the same position here, in the copy
	 * overload and in reset.
	 */
	public void updateProperties(String code,
								 String nameLike,
								 String streetLike,
								 String cityLike,
								 String contactNameLike,
								 UUID typeId,
								 UUID segmentId,
								 UUID chainId,
								 UUID networkId,
								 UUID distributorId,
								 List<CustomerState> states,
								 Boolean afterFrequency,
								 Boolean isWholesale,
								 Boolean ownArea,
								 String icoRightLike,
								 UUID areaId,
								 UUID districtId,
								 List<UUID> entityTagIds,
								 List<UUID> relationIds,
								 CustomerSortingMode customerSortingMode,
								 UUID scenarioId,
								 String ico,
								 UUID inventoryId,
								 UUID entityId,
								 String serverEntityName,
								 Boolean rowFullContentLoaded,
								 boolean onlyId,
								 List<LocationSourceType> locationSources,
								 List<UUID> volumeCategoryIds,
								 UUID subscribedSkuId,
								 UUID notSubscribedSkuId,
								 CustomerQuestionResultFilter questionResult,
								 List<UUID> allowedRelations,
								 boolean isForBusinessCase)
	{
		this.Code = code;
		this.NameLike = nameLike;
		this.StreetLike = streetLike;
		this.CityLike = cityLike;
		this.ContactNameLike = contactNameLike;
		this.typeId = typeId;
		this.segmentId = segmentId;
		this.chainId = chainId;
		this.networkId = networkId;
		this.distributorId = distributorId;
		this.states = states;
		this.AfterFrequency = afterFrequency;
		this.IsWholesale = isWholesale;
		this.OwnArea = ownArea;
		this.IcoRightLike = icoRightLike;
		this.areaId = areaId;
		this.districtId = districtId;
		this.entityTagIds = entityTagIds;
		this.relationIds = relationIds;
		this.sortingMode = customerSortingMode;
		this.scenarioId = scenarioId;
		this.Ico = ico;
		this.inventoryId = inventoryId;
		this.entityId = entityId;
		this.serverEntityName = serverEntityName;
		this.rowFullContentLoaded = rowFullContentLoaded;
		this.onlyId = onlyId;
		this.locationSources = locationSources;
		this.volumeCategoryIds = volumeCategoryIds;
		this.subscribedSkuId = subscribedSkuId;
		this.notSubscribedSkuId = notSubscribedSkuId;
		this.questionResult = questionResult;
		this.allowedRelations = allowedRelations;
        this.isForBusinessCase = isForBusinessCase;
	}

	/**
	 * States count as default in two ways: with skipStatus they must be null or empty; without it
	 * they must equal DEFAULT_STATES as a set, so the four default states in any order pass, while
	 * null or a fifth state fails. Relations pass when both lists are null or relationIds holds
	 * exactly the default relations. Ico, sorting, onlyId, scenario, inventory, entity and
	 * business-case criteria are not checked and do not affect the result.
	 */
	public boolean isEmpty(boolean skipStatus)
	{
		try
		{
			return TextUtils.isEmpty(Code)
				&& TextUtils.isEmpty(NameLike)
				&& TextUtils.isEmpty(StreetLike)
				&& TextUtils.isEmpty(CityLike)
				&& TextUtils.isEmpty(ContactNameLike)
				&& typeId == null
				&& segmentId == null
				&& chainId == null
				&& networkId == null
				&& distributorId == null
				&& (
					skipStatus
						? (states == null || states.size() == 0)
						: !(states == null || states.size() != DEFAULT_STATES.size() || !states.containsAll(DEFAULT_STATES)))
				&& AfterFrequency == null
				&& IsWholesale == null
				&& OwnArea == null
				&& districtId == null
				&& TextUtils.isEmpty(IcoRightLike)
				&& areaId == null
				&& (entityTagIds == null || entityTagIds.size() == 0)
				&& ((relationIds == null && defaultRelations == null) || (relationIds != null && relationIds.size() == defaultRelations.size() && relationIds.containsAll(defaultRelations)))
				&& locationSources != null
	            && locationSources.size() == DEFAULT_LOCATION_SOURCES.size()
	            && locationSources.containsAll(DEFAULT_LOCATION_SOURCES)
				&& (volumeCategoryIds == null || volumeCategoryIds.size() == 0)
				&& subscribedSkuId == null
				&& notSubscribedSkuId == null
				&& questionResult.isEmpty();
		}
		catch (Exception e)
		{
			// Same handling as getFilter: logged, then rethrown unchecked.
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}

    /**
     * Reads the preference on every call, so both the field initializer and reset pick up its
     * current value.
     */
    public static CustomerSortingMode getDefaultSorting()
    {
        return SfaPreferences.getDefaultCustomerSorting();
    }
}
