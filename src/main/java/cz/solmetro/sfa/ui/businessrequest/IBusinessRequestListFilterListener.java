package cz.solmetro.sfa.ui.businessrequest;

import cz.solmetro.sfa.filters.BusinessRequestListFilter;

/**
 * Told when the business-request list filter changes, to list the requests again.
 */
public interface IBusinessRequestListFilterListener {
	void filterList(BusinessRequestListFilter filter);
}
