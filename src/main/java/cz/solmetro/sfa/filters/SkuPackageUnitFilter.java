package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;

import java.io.Serializable;

/**
 * Criteria for SKU package units; with none set, all units.
 */
public class SkuPackageUnitFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;
}
