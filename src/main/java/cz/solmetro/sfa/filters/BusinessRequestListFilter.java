/*
 * Holds the business-request list filter state in serializable form and converts it into a
 * BusinessRequestFilter for querying. Changes go through updateProperties, which overwrites
 * seventeen criteria and then notifies the registered listener. reset is updateProperties called
 * with default values, and isEmpty reports whether the state still matches those defaults. The
 * listener field is transient, so after deserialization it is null until
 * setOnFilterChangedListener is called again.
 */
package cz.solmetro.sfa.filters;

import android.content.Context;
import android.text.TextUtils;

import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.Range;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessRequestCategory;
import cz.solmetro.sfa.entities.BusinessRequestResolutionInfo;
import cz.solmetro.sfa.entities.BusinessRequestState;
import cz.solmetro.sfa.ui.businessrequest.IBusinessRequestListFilterListener;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class BusinessRequestListFilter implements Serializable {
    
    private static final long serialVersionUID = 1920797382378506L;
    /**
     * Transient, so it is not serialized. notifyListener does nothing while this field is null.
     */
    private transient IBusinessRequestListFilterListener _onFilterChangedListener;
    public String textLike;
    public BusinessRequestCategory taskCategory;
    public SfaDate from;
    public SfaDate to;
    public BusinessRequestState state;
    public String customerLike;
    public String addressLike;
    public UUID orgUnitId;
    public UUID chairId;
    public BusinessRequestSortingMode sortingMode;
    public SortingDirection sortingDirection;
    public Boolean isAfterDeadline;
    public BusinessRequestResolutionInfo resolutionInfo;
    public Date createdFrom;
    public Date createdTo;
    public SfaDate deadlineFrom;
    public SfaDate deadlineTo;
    /**
     * Not among updateProperties' parameters, so neither updateProperties nor reset changes it.
     */
    public BusinessRequestListFilterFulfillmentType fulfillmentType;
        
    /**
     * The defaults are state OPEN and sorting by next activity in ascending order, with every
     * other criterion cleared. Because reset goes through updateProperties, it also notifies the
     * listener.
     */
    public void reset() {
        updateProperties(null, null, null, null, BusinessRequestState.OPEN, null, null, null, null,
                BusinessRequestSortingMode.BY_NEXT_ACTIVITY, SortingDirection.ASC, null, null, null, null, null, null);
    }
    
    /**
     * Mirrors the reset defaults. TextUtils.isEmpty treats null and "" alike, so an empty search
     * string still counts as empty. The created and deadline bounds are not checked.
     * sortingDirection must be non-null, or isAscending throws a NullPointerException.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(textLike)
                && taskCategory == null
                && EqualUtils.areEqual(state, BusinessRequestState.OPEN)
                && TextUtils.isEmpty(customerLike)
                && TextUtils.isEmpty(addressLike)
                && orgUnitId == null
                && chairId == null
                && sortingMode == BusinessRequestSortingMode.BY_NEXT_ACTIVITY
                && sortingDirection.isAscending()
                && isAfterDeadline == null
                && from == null
                && to == null
                && resolutionInfo == null;
    }
    
    /**
     * Assigns every field before notifying once, so the listener's filterList sees the complete
     * new state and never a half-updated one.
     */
    public void updateProperties(String textLike, BusinessRequestCategory taskCategory, SfaDate from, SfaDate to, BusinessRequestState state, 
            String customerLike, String addressLike, UUID orgUnitId, UUID chairId,
            BusinessRequestSortingMode sortingMode, SortingDirection sortingDirection, Boolean isAfterDeadline, BusinessRequestResolutionInfo resolutionInfo,
            Date createdFrom, Date createdTo, SfaDate deadlineFrom, SfaDate deadlineTo) {
        this.textLike = textLike;
        this.taskCategory = taskCategory;
        this.from = from;
        this.to = to;
        this.state = state;
        this.customerLike = customerLike;
        this.addressLike = addressLike;
        this.orgUnitId = orgUnitId;
        this.chairId = chairId;
        this.sortingMode = sortingMode;
        this.sortingDirection = sortingDirection;
        this.isAfterDeadline = isAfterDeadline;
        this.resolutionInfo = resolutionInfo;
        this.createdFrom = createdFrom;
        this.createdTo = createdTo;
        this.deadlineFrom = deadlineFrom;
        this.deadlineTo = deadlineTo;
        notifyListener();
    }
    
    public IBusinessRequestListFilterListener getOnFilterChangedListener() {
        return this._onFilterChangedListener;
    }
    
    public void setOnFilterChangedListener(IBusinessRequestListFilterListener value) {
        this._onFilterChangedListener = value;
    }
    
    /**
     * The listener is copied to a local, so the null check and the call use the same reference
     * even if the setter runs in between.
     */
    private void notifyListener() {
        IBusinessRequestListFilterListener listener = this._onFilterChangedListener;
        if(listener != null) {
            listener.filterList(this);
        }
    }
    
    /**
     * Category and org unit are turned into hierarchy paths; the org unit costs one DAO load per
     * call when orgUnitId is set. resolutionInfo becomes its id. The Range is built even when from
     * and to are both null, so activityRealizationDate is never null and the realization-date raw
     * clause is always included. sortingMode, sortingDirection and fulfillmentType are not copied,
     * so the result keeps BusinessRequestFilter's default sorting by name.
     */
    public BusinessRequestFilter getBusinessRequestFilter() {
        BusinessRequestFilter filter = new BusinessRequestFilter();
        filter.state = this.state;
        filter.activityRealizationDate = new Range<SfaDate>(this.from, this.to);
        filter.isAfterDeadline = this.isAfterDeadline;
        filter.textLike = this.textLike;
        filter.taskCategoryHierarchyPath = this.taskCategory == null ? null : this.taskCategory.getHierarchyPath();
        filter.customerNameLike = this.customerLike;
        filter.customerAddressLike = this.addressLike;
        filter.orgUnitHierarchyPath = orgUnitId == null ? null :  ((OrgUnit)SfaApp.getInstance().getDao(OrgUnit.class).load(orgUnitId)).getHierarchyPath();
        filter.chairId = chairId;
        filter.resolutionInfoId = resolutionInfo != null ? resolutionInfo.getId() : null;
        filter.createdDateFrom = createdFrom;
        filter.createdDateTo = createdTo;
        filter.deadlineFrom = deadlineFrom;
        filter.deadlineTo = deadlineTo;
        return filter;
    }
    
    /**
     * Each constant pairs a single-character code, returned by getValue, with a string resource id
     * that getName resolves through the given Context.
     */
    public enum BusinessRequestListFilterFulfillmentType implements ISfaEnum, IContextNameProvider, Serializable {
        NotSolved('X', R.string.not_solved),
        Fulfilled('F', R.string.fulfilled),
        Unfulfilled('N', R.string.unfulfilled);
        
        private char _value;
        private int _resourceId;
        
        private BusinessRequestListFilterFulfillmentType(char value, int resourceId) {
            this._value = value;
            this._resourceId = resourceId;
        }

        @Override
        public char getValue() {
            return this._value;
        }

        @Override
        public String getName(Context context) {
            return context.getString(this._resourceId);
        }
    }
    
}
