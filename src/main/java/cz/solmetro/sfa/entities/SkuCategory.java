package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;

/**
 * SKU category (hierarchical catalogue).
 */
@DatabaseTable(tableName = "tblSkuCategory")
public class SkuCategory extends HierarchyCodeTableBase
{
	private static final long serialVersionUID = 1L;
}
