package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * Kind of a presentation (e.g. a product presentation or a document).
 */
@DatabaseTable(tableName = "tblPresentationType")
public class PresentationType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;
}
