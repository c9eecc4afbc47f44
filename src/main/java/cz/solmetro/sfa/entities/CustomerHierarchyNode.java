/*
 * Gives the hierarchy node base class a concrete ORMLite entity, using the table name from the
 * base's Fields, with no columns of its own.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerHierarchyNodeBase;

/**
 * A customer's place in a customer hierarchy.
 */
@DatabaseTable(tableName = CustomerHierarchyNodeBase.Fields.TABLE_NAME)
public class CustomerHierarchyNode extends CustomerHierarchyNodeBase
{
	private static final long serialVersionUID = 1L;
}
