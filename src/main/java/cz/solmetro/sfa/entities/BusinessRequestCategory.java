/*
 * Stores business request categories in tblBusinessRequestCategory. The class adds nothing but the
 * serial version, so everything else comes from HierarchyCodeTableBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.HierarchyCodeTableBase;

/**
 * Category of business requests (hierarchical catalogue).
 */
@DatabaseTable(tableName = "tblBusinessRequestCategory")
public class BusinessRequestCategory extends HierarchyCodeTableBase
{
	private static final long serialVersionUID = 1L;
}
