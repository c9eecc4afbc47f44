/*
 * Adds no fields or methods; all its columns and behaviour come from HierarchyCodeTableBase,
 * stored in tblSkuBrand.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;

/**
 * SKU brand (hierarchical catalogue).
 */
@DatabaseTable(tableName = "tblSkuBrand")
public class SkuBrand extends HierarchyCodeTableBase
{
	private static final long serialVersionUID = 1L;
}
