/*
 * Builds flat rows for an activity list from the DAOs: for each activity passing the filter it
 * copies keys and times, looks up its scenario and type for map exclusion, and sums its
 * non-cancelled orders. Each row keeps the tenant, so getActivity can load the full entity later,
 * and the tour plan comparator sorts rows by position and times.
 */
package cz.solmetro.sfa.data;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.entities.base.OrderBase;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A row of the day's activity list: the activity's keys, whether its scenario or type keeps it off
 * the map, and the totals of its orders that are not cancelled.
 */
public final class ActivitySfaListData {

    /**
     * The tour plan order: position, then planned time, then realization begin (unset last).
     */
    public static final Comparator<ActivitySfaListData> tourplanComparator =
            Comparator.<ActivitySfaListData>comparingInt(d -> d.position)
                    .thenComparing(d -> d.plannedDateTime, Comparator.nullsLast(Comparator.<Date>naturalOrder()))
                    .thenComparing(d -> d.realizationBegin, Comparator.nullsLast(Comparator.<Date>naturalOrder()));

    public UUID activityId;
    public UUID customerId;
    public UUID scenarioId;
    public UUID typeId;
    public ActivityState state;
    public int position;
    public Date plannedDateTime;
    public Date realizationBegin;
    /**
     * Null when the scenario cannot be loaded, so callers can tell an unknown scenario from one
     * not excluded.
     */
    public Boolean excludedByScenario;
    /**
     * Unlike the scenario flag, a type that cannot be loaded counts as not excluded.
     */
    public boolean excludedByActivityType;
    /**
     * The count and totals cover only orders in neither cancelled state; they stay zero for an
     * activity without orders.
     */
    public int ordersCnt;
    public double totalPriceWithoutVAT;
    public double totalPriceWithVAT;
    public int totalPcs;
    public ITenant tenant;
    public UserDayInfo userDayInfo;

    /**
     * The rows of the activities that pass the filter in the tenant, with the tenant's day info.
     */
    public static List<ActivitySfaListData> getByFilter(ActivitySfaFilter filter, ITenant tenant, UserDayInfoProxy dayInfo) {
        List<ActivitySfaListData> rows = new ArrayList<>();
        // Each activity costs further loads of its scenario, its type and its orders, so a long
        // list means many DAO calls.
        for (ActivitySfa activity : SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(filter, tenant)) {
            ActivitySfaListData row = new ActivitySfaListData();
            row.activityId = activity.getId();
            row.customerId = activity.getCustomerId();
            row.scenarioId = activity.getScenarioDefinitionId();
            row.typeId = activity.getTypeId();
            row.state = activity.getState();
            row.position = activity.getPosition();
            row.plannedDateTime = activity.getPlannedDateTime();
            row.realizationBegin = activity.getRealizationBegin();
            Scenario scenario = SfaApp.getInstance().getDao(Scenario.class).load(row.scenarioId, tenant);
            row.excludedByScenario = scenario == null ? null : scenario.getExcludedFromMap();
            ActivityType type = SfaApp.getInstance().getDao(ActivityType.class).load(row.typeId, tenant);
            row.excludedByActivityType = type != null && type.getExcludedFromMap();
            for (Order order : SfaApp.getInstance().getDao(Order.class).getByFilter(
                    new IClause[] { new EqualFilter(OrderBase.FIELD_NAME_ACTIVITY_ID, row.activityId) }, tenant)) {
                // Both the plain cancelled state and cancellation after realisation are skipped,
                // e.g. orders of 100, 50 cancelled and 30 give 2 orders and a total of 130.
                if (order.getState() == OrderState.CANCELLED || order.getState() == OrderState.CANCELED_AFTER_REALISED) {
                    continue;
                }
                row.ordersCnt++;
                row.totalPriceWithoutVAT += order.getTotalPriceWithoutVat().doubleValue();
                row.totalPriceWithVAT += order.getTotalPriceWithVat().doubleValue();
                // Pieces are truncated to int per order before summing.
                row.totalPcs += order.getAmountOfBasicUnits().intValue();
            }
            row.tenant = tenant;
            // The proxy is asked once per row, each time for the same tenant.
            row.userDayInfo = dayInfo.getDayInfo(tenant);
            rows.add(row);
        }
        return rows;
    }

    public ActivitySfa getActivity() {
        // Reloads the entity on each call rather than keeping it in the row.
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId, tenant);
    }
}
