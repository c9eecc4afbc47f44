/*
 * Turns optional business-request criteria into query clauses. Plain columns become equality or
 * range clauses. Conditions spanning other tables become a Customer subquery or raw SQL text built
 * by the private helpers and wrapped in RawFilter. The helpers read the instance fields when
 * getFilter runs, so the fields must be set before it is called.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.Range;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.entities.Customer;

import java.util.Date;
import java.util.UUID;

public class BusinessRequestFilter extends DaoFilterBase {

    /**
     * Only its presence and bounds are used: when non-null, getFilter adds the raw clause built
     * from getFrom and getTo.
     */
    public Range<SfaDate> activityRealizationDate;
    public Boolean isAfterDeadline;
    public String textLike;
    public String taskCategoryHierarchyPath;
    public String customerNameLike;
    public String customerAddressLike;
    public String orgUnitHierarchyPath;
    public UUID categoryId;
    public UUID createdById;
    public UUID assignedToOrgUnitId;
    public UUID assignedToChairId;
    public UUID chairId;
    public UUID customerId;
    public BusinessRequestState state;
    public SortingClause sorting = getDefaultSorting();
    public UUID resolutionInfoId;
    public UUID resolvedById;
    public Date createdDateFrom;
    public Date createdDateTo;
    public SfaDate deadlineFrom;
    public SfaDate deadlineTo;
    public UUID createdFromMessageId;
    public UUID createdInActivityId;
    public UUID notCreatedInActivityId;
    public UUID evaluatedInActivity;

    @Override
    public IClause[] getFilter() {
        // notCreatedInActivityId is paired with IS NULL because in SQL a not-equal test is never
        // true for a null created_in_activity_id, so those rows would otherwise be dropped.
        // createdDateTo passes through DateUtils.addDays(createdDateTo, 1) and a strict less-than,
        // while deadlineTo uses less-than-or-equal. The Customer subquery is added whatever the
        // like fields hold, and customerAddressLike is tested against both city and street.
        // chairId and assignedToChairId both constrain assigned_to_chair_id.
        return new IClause[]{
            new ClauseCollection(super.getFilter()),
            new EqualFilter("customer_id", customerId),
            new EqualFilter("created_by_id", createdById),
            new EqualFilter("created_in_activity_id", createdInActivityId),
            notCreatedInActivityId == null ? null : new OrFilter(
                                                    new NotEqualFilter("created_in_activity_id", notCreatedInActivityId),
                                                    new IsNullFilter("created_in_activity_id")),
            new EqualFilter("created_from_message_id", createdFromMessageId),
            new EqualFilter("category_id", categoryId),
            new EqualFilter("assigned_to_org_unit_id", assignedToOrgUnitId),
            new EqualFilter("assigned_to_chair_id", assignedToChairId),
            new EqualFilter("resolution_info_id", resolutionInfoId),
            new EqualFilter("resolved_by_id", resolvedById),
            new EqualFilter("state", state),
            new GreaterThanOrEqualFilter("created_date", createdDateFrom),
            new LessThanFilter("created_date", createdDateTo != null ? DateUtils.addDays(createdDateTo, 1) : null),
            new GreaterThanOrEqualFilter("deadline_date", deadlineFrom),
            new LessThanOrEqualFilter("deadline_date", deadlineTo),
            evaluatedInActivity != null ? new RawFilter(getRawFilterForActivity()) : null,
            activityRealizationDate != null ? new RawFilter(getRawFilterForActivityDate()) : null,
            isAfterDeadline != null ? new RawFilter(getRawIsAfterDeadline()) : null,
            textLike == null ? null : new OrFilter(new FullTextFilter("name", textLike), new FullTextFilter("description", textLike)),
            taskCategoryHierarchyPath != null ? new RawFilter(getRawFilterForTaskCategory()) : null,
            new SubQueryFilter<Customer>("customer_id", SfaApp.getInstance().getDao(Customer.class).getDbDao(), "id",
                    new OrFilter(
                        new LikeFilter("name", customerNameLike),
                        new LikeFilter("city", customerAddressLike),
                        new LikeFilter("street", customerAddressLike))),
            orgUnitHierarchyPath != null ? new RawFilter(getRawFilterForOrgUnit()) : null,
            new EqualFilter("assigned_to_chair_id", chairId),
            sorting
        };
    }

    /**
     * Static, so it can initialise the sorting field when the object is constructed.
     */
    public static SortingClause getDefaultSorting() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
    
    /**
     * Keeps requests that have a trace row whose evaluated_in_activity_id equals
     * evaluatedInActivity, written into the SQL as a quoted literal.
     */
    private String getRawFilterForActivity() {
    	return "id IN (SELECT request_id FROM tblBusinessRequestTrace WHERE evaluated_in_activity_id = '" + evaluatedInActivity + "')";
    }
    
    /**
     * A request passes if its customer has a PLANNED activity whose realization_date lies within
     * the range, inclusive at both ends, or if its own deadline is today or earlier. Overdue
     * requests therefore pass whatever the range. tblBusinessRequest.customer_id refers to the
     * outer query's row.
     */
    private String getRawFilterForActivityDate() {
    	return "(EXISTS (SELECT realization_date FROM tblActivitySfa act " +
    				"JOIN tblCustomer cust ON cust.id= act.customer_id " +
    					"WHERE cust.id = tblBusinessRequest.customer_id " +
    						"AND act.state = '" + ActivityState.PLANNED.getValue() + "'" +
    						" AND act.realization_date >= '" + activityRealizationDate.getFrom() + "'" +
    						" AND act.realization_date <= '" + activityRealizationDate.getTo() + "')" +
    			" OR deadline_date <= '" + SfaDate.getToday() + "' )";
    }
    
    /**
     * true keeps deadlines on or before today. false keeps deadlines on or after today, plus
     * requests with no deadline.
     */
    private String getRawIsAfterDeadline() {
    	return isAfterDeadline ? 
    			"tblBusinessRequest.deadline_date <= '" + SfaDate.getToday() + "' " :
    			"(tblBusinessRequest.deadline_date >= '" + SfaDate.getToday() + "' OR tblBusinessRequest.deadline_date is null)";
    }
    
    /**
     * The trailing % makes this a prefix match, so the chosen category's path and any path that
     * begins with it qualify, each tied to the request through category_id=id.
     */
    private String getRawFilterForTaskCategory() {
        return "(EXISTS (SELECT 1 FROM tblBusinessRequestCategory WHERE hierarchy_path LIKE '" + taskCategoryHierarchyPath + "%' AND category_id=id))";
    }
    
    /**
     * The same prefix match on org-unit hierarchy paths keeps requests assigned to any unit whose
     * path begins with orgUnitHierarchyPath.
     */
    private String getRawFilterForOrgUnit() {
        return "(EXISTS (SELECT 1 FROM tblOrgUnit WHERE hierarchy_path LIKE '" + orgUnitHierarchyPath + "%' AND assigned_to_org_unit_id=id))";
    }
}
