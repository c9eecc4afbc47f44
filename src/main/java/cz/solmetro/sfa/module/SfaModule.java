/*
 * Plugs the sfa entities into the application's module system. The constructor hands the
 * application to Module, init logs a line and registers one DAO per entity class, and
 * createConfigs supplies the module's configuration object under its class name. Every
 * registration pairs an entity class with a DAO built for that same class; the customer entity
 * alone gets a dedicated DAO class.
 */
package cz.solmetro.sfa.module;

import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dashboard.entities.Dashboard;
import cz.solmetro.amber.dashboard.entities.DashboardDataSource;
import cz.solmetro.amber.dashboard.entities.DashboardItem;
import cz.solmetro.amber.dashboard.entities.DashboardItemVisualization;
import cz.solmetro.amber.dashboard.entities.DashboardLocation;
import cz.solmetro.amber.dashboard.entities.DashboardStyle;
import cz.solmetro.amber.module.Module;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.NumericRangeType;
import cz.solmetro.sfa.entities.SkuEntityTag;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestTrace;
import cz.solmetro.sfa.entities.CompensationAccount;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerEntityTag;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerOptimization;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerScopeDefinition;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerSku;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationSku;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCasing;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.PromoActionType;
import cz.solmetro.sfa.entities.PromotionMode;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementItem;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.entities.SkuSalesPlan;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the DAOs of the sfa entities, so their tables are created and synchronized.
 */
public class SfaModule extends Module {

    /**
     * Only forwards the application to the Module constructor; registration waits until init is
     * called.
     */
    public SfaModule(Application app) {
        super(app);
    }

    @Override
    public void init() {
        // Logged before any registration, so the line appears even if a later registerDao call
        // throws.
        Log.i("SfaModule", "Initialize module Sfa");
        registerDaos();
    }

    /**
     * One call per entity. A new entity needs a line here, with its class used both as the key and
     * as the SfaDao argument, or a dedicated DAO as Customer has.
     */
    private void registerDaos() {
        // The dashboard entities come from the shared dashboard package but are registered by this
        // module, each with the generic SfaDao.
        registerDao(Dashboard.class, new SfaDao<>(Dashboard.class));
        registerDao(DashboardDataSource.class, new SfaDao<>(DashboardDataSource.class));
        registerDao(DashboardItem.class, new SfaDao<>(DashboardItem.class));
        registerDao(DashboardItemVisualization.class, new SfaDao<>(DashboardItemVisualization.class));
        registerDao(DashboardLocation.class, new SfaDao<>(DashboardLocation.class));
        registerDao(DashboardStyle.class, new SfaDao<>(DashboardStyle.class));
        // The only entity with its own DAO class, built with no class argument; every other line
        // here passes its entity class to SfaDao.
        registerDao(Customer.class, new CustomerDao());
        // Customer reference data: types, segments, chains, networks, relations and distributors.
        registerDao(CustomerType.class, new SfaDao<>(CustomerType.class));
        registerDao(CustomerSegment.class, new SfaDao<>(CustomerSegment.class));
        registerDao(CustomerChain.class, new SfaDao<>(CustomerChain.class));
        registerDao(CustomerNetwork.class, new SfaDao<>(CustomerNetwork.class));
        registerDao(CustomerRelation.class, new SfaDao<>(CustomerRelation.class));
        registerDao(CustomerDistributor.class, new SfaDao<>(CustomerDistributor.class));
        // District, payment mode and due period lookups.
        registerDao(District.class, new SfaDao<>(District.class));
        registerDao(PaymentMode.class, new SfaDao<>(PaymentMode.class));
        registerDao(DuePeriod.class, new SfaDao<>(DuePeriod.class));
        registerDao(CustomerVolumeCategory.class, new SfaDao<>(CustomerVolumeCategory.class));
        // The customer hierarchy, its node types and its nodes.
        registerDao(CustomerHierarchy.class, new SfaDao<>(CustomerHierarchy.class));
        registerDao(CustomerHierarchyNodeType.class, new SfaDao<>(CustomerHierarchyNodeType.class));
        registerDao(CustomerHierarchyNode.class, new SfaDao<>(CustomerHierarchyNode.class));
        registerDao(CustomerArea.class, new SfaDao<>(CustomerArea.class));
        registerDao(CustomerAssignedDistributor.class, new SfaDao<>(CustomerAssignedDistributor.class));
        registerDao(CustomerEntityTag.class, new SfaDao<>(CustomerEntityTag.class));
        registerDao(CustomerOptimization.class, new SfaDao<>(CustomerOptimization.class));
        // Customer scope definitions and customer SKUs, registered like the other customer
        // entities.
        registerDao(CustomerScopeDefinition.class, new SfaDao<>(CustomerScopeDefinition.class));
        registerDao(CustomerSku.class, new SfaDao<>(CustomerSku.class));
        // Compensation account, and SKU stores with their items.
        registerDao(CompensationAccount.class, new SfaDao<>(CompensationAccount.class));
        registerDao(SkuStore.class, new SfaDao<>(SkuStore.class));
        registerDao(SkuStoreItem.class, new SfaDao<>(SkuStoreItem.class));
        // The core SKU entities: the SKU itself, its type, packages, package units, casing,
        // catalogue and catalogue items, and the sales plan.
        registerDao(Sku.class, new SfaDao<>(Sku.class));
        registerDao(SkuType.class, new SfaDao<>(SkuType.class));
        registerDao(SkuPackage.class, new SfaDao<>(SkuPackage.class));
        registerDao(SkuPackageUnit.class, new SfaDao<>(SkuPackageUnit.class));
        registerDao(SkuCasing.class, new SfaDao<>(SkuCasing.class));
        registerDao(SkuCatalogue.class, new SfaDao<>(SkuCatalogue.class));
        registerDao(SkuCatalogueItem.class, new SfaDao<>(SkuCatalogueItem.class));
        registerDao(SkuSalesPlan.class, new SfaDao<>(SkuSalesPlan.class));
        // Activities, scenarios, inventory, and business requests with their traces and
        // categories.
        registerDao(ActivitySfa.class, new SfaDao<>(ActivitySfa.class));
        // ScenarioFilter passes this class to getServerType when it builds its customer scope
        // clause.
        registerDao(Scenario.class, new SfaDao<>(Scenario.class));
        registerDao(Inventory.class, new SfaDao<>(Inventory.class));
        registerDao(BusinessRequest.class, new SfaDao<>(BusinessRequest.class));
        registerDao(BusinessRequestTrace.class, new SfaDao<>(BusinessRequestTrace.class));
        registerDao(BusinessRequestCategory.class, new SfaDao<>(BusinessRequestCategory.class));
        registerDao(ActivityInventoryItem.class, new SfaDao<>(ActivityInventoryItem.class));
        // ScenarioFilter fetches the DAO for this class by getDao to build its
        // related-activity-type subquery.
        registerDao(ActivityType.class, new SfaDao<>(ActivityType.class));
        registerDao(ScenarioStep.class, new SfaDao<>(ScenarioStep.class));
        // User day info, inefficiency and acquisition result reasons, and trip templates with
        // their items.
        registerDao(UserDayInfo.class, new SfaDao<>(UserDayInfo.class));
        registerDao(InefficiencyReason.class, new SfaDao<>(InefficiencyReason.class));
        registerDao(AcquisitionResultReason.class, new SfaDao<>(AcquisitionResultReason.class));
        registerDao(TripTemplate.class, new SfaDao<>(TripTemplate.class));
        registerDao(TripTemplateItem.class, new SfaDao<>(TripTemplateItem.class));
        // SKU category, brand and optimization.
        registerDao(SkuCategory.class, new SfaDao<>(SkuCategory.class));
        registerDao(SkuBrand.class, new SfaDao<>(SkuBrand.class));
        registerDao(SkuOptimization.class, new SfaDao<>(SkuOptimization.class));
        // The order entities; OrderTypeFilter fetches the OrderInfoType DAO by class for its
        // active-info-type subquery.
        registerDao(OrderType.class, new SfaDao<>(OrderType.class));
        registerDao(OrderInfoType.class, new SfaDao<>(OrderInfoType.class));
        registerDao(Order.class, new SfaDao<>(Order.class));
        registerDao(OrderItem.class, new SfaDao<>(OrderItem.class));
        // The promo action and its SKU rows.
        registerDao(PromoAction.class, new SfaDao<>(PromoAction.class));
        registerDao(PromoActionSku.class, new SfaDao<>(PromoActionSku.class));
        // Business cases with their items, types, phases, phase change log and optimization, and
        // the link from activities to business cases.
        registerDao(BusinessCase.class, new SfaDao<>(BusinessCase.class));
        registerDao(BusinessCaseItem.class, new SfaDao<>(BusinessCaseItem.class));
        registerDao(BusinessCaseType.class, new SfaDao<>(BusinessCaseType.class));
        registerDao(BusinessCasePhase.class, new SfaDao<>(BusinessCasePhase.class));
        registerDao(BusinessCasePhaseChangeLog.class, new SfaDao<>(BusinessCasePhaseChangeLog.class));
        registerDao(BusinessCaseOptimization.class, new SfaDao<>(BusinessCaseOptimization.class));
        registerDao(ActivityBusinessCase.class, new SfaDao<>(ActivityBusinessCase.class));
        // SKU hierarchy levels, entity tags, SKU tags, and numeric ranges with their types.
        registerDao(SkuHierarchyLevel.class, new SfaDao<>(SkuHierarchyLevel.class));
        registerDao(EntityTag.class, new SfaDao<>(EntityTag.class));
        registerDao(SkuEntityTag.class, new SfaDao<>(SkuEntityTag.class));
        registerDao(NumericRangeType.class, new SfaDao<>(NumericRangeType.class));
        registerDao(NumericRange.class, new SfaDao<>(NumericRange.class));
        // Presentation and PresentationSku are the classes that PresentationFilter and SkuFilter
        // pass to getDao for their subqueries.
        registerDao(Presentation.class, new SfaDao<>(Presentation.class));
        registerDao(PresentationItem.class, new SfaDao<>(PresentationItem.class));
        // Blob icons sit among the presentation entities and are registered the same way.
        registerDao(BlobIcon.class, new SfaDao<>(BlobIcon.class));
        registerDao(PresentationType.class, new SfaDao<>(PresentationType.class));
        registerDao(PresentationSku.class, new SfaDao<>(PresentationSku.class));
        // Promo action types, promotion modes, and promo action instances with their SKU rows.
        registerDao(PromoActionType.class, new SfaDao<>(PromoActionType.class));
        registerDao(PromotionMode.class, new SfaDao<>(PromotionMode.class));
        registerDao(PromoActionInstance.class, new SfaDao<>(PromoActionInstance.class));
        registerDao(PromoActionInstanceSku.class, new SfaDao<>(PromoActionInstanceSku.class));
        // Contact types and customer contacts.
        registerDao(ContactType.class, new SfaDao<>(ContactType.class));
        registerDao(CustomerContact.class, new SfaDao<>(CustomerContact.class));
        // Store checks, their activity links, activity SKUs and the shelf state type lookup.
        registerDao(StoreCheck.class, new SfaDao<>(StoreCheck.class));
        registerDao(ActivityStoreCheck.class, new SfaDao<>(ActivityStoreCheck.class));
        registerDao(ActivitySku.class, new SfaDao<>(ActivitySku.class));
        registerDao(ShelfStateType.class, new SfaDao<>(ShelfStateType.class));
        // The questionnaire entities; QuestionnaireFilter passes the Questionnaire class to
        // getServerType for its scope clause.
        registerDao(Questionnaire.class, new SfaDao<>(Questionnaire.class));
        registerDao(Question.class, new SfaDao<>(Question.class));
        registerDao(ActivityQuestionnaire.class, new SfaDao<>(ActivityQuestionnaire.class));
        registerDao(QuestionResult.class, new SfaDao<>(QuestionResult.class));
        // A trace entity for scheduling triggers.
        registerDao(SchedulingTriggerSfaTrace.class, new SfaDao<>(SchedulingTriggerSfaTrace.class));
        // Secondary placements with their items, instances and instance SKUs;
        // SecondaryPlacementFilter passes SecondaryPlacement to getServerType and uses its
        // TABLE_NAME.
        registerDao(SecondaryPlacement.class, new SfaDao<>(SecondaryPlacement.class));
        registerDao(SecondaryPlacementItem.class, new SfaDao<>(SecondaryPlacementItem.class));
        registerDao(SecondaryPlacementInstance.class, new SfaDao<>(SecondaryPlacementInstance.class));
        registerDao(SecondaryPlacementInstanceSku.class, new SfaDao<>(SecondaryPlacementInstanceSku.class));
    }

    @Override
    public Map<String, Object> createConfigs() {
        // Each call builds a new map and a new config object, so callers never share one.
        Map<String, Object> configs = new HashMap<>();
        // The key is the config class's fully qualified name written as a literal string; if
        // SfaConfig is moved or renamed, this string has to change with it.
        configs.put("cz.solmetro.sfa.config.SfaConfig", new cz.solmetro.sfa.config.SfaConfig());
        return configs;
    }
}
