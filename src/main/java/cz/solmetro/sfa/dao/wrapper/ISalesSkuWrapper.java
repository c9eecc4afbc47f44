package cz.solmetro.sfa.dao.wrapper;

import cz.solmetro.amber.entities.SfaDecimal;

/**
 * A month of a SKU's sales plan against the actual sales, in pieces and turnover.
 */
public interface ISalesSkuWrapper {
	int getMonth();

	int getYear();

	SfaDecimal getPcsPlan();

	SfaDecimal getPcsActual();

	SfaDecimal getTurnoverPlan();

	SfaDecimal getTurnoverActual();
}
