package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;

/**
 * Level of the SKU hierarchy (hierarchical catalogue).
 */
@DatabaseTable(tableName = "tblSkuHierarchyLevel")
public class SkuHierarchyLevel extends HierarchyCodeTableBase
{
	private static final long serialVersionUID = 1L;
}
