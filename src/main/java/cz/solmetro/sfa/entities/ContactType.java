/*
 * Maps customer contact types to tblContactType, with its columns from CodeTableBase. Fields adds
 * only the table name that the annotation reads.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * Type of a customer contact (catalogue).
 */
@DatabaseTable(tableName = ContactType.Fields.TABLE_NAME)
public class ContactType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends CodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblContactType";
	}
}
