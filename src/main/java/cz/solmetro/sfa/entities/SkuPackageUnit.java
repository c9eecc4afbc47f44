package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * A unit a SKU is counted or packed in, e.g. piece, pack or carton.
 */
@DatabaseTable(tableName = "tblSkuPackageUnit")
public class SkuPackageUnit extends CodeTableBase
{
	private static final long serialVersionUID = 1L;
}
