package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * How a business request was resolved (catalogue).
 */
@DatabaseTable(tableName = "tblBusinessRequestResolutionInfo")
public class BusinessRequestResolutionInfo extends CodeTableBase
{
	private static final long serialVersionUID = 1L;
}
