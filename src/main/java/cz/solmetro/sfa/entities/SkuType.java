package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.util.UUID;

/**
 * Kind of a SKU. The ids of the sale and competition types are those of the server's rows.
 */
@DatabaseTable(tableName = "tblSkuType")
public class SkuType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static final UUID SaleTypeUid = UUID.fromString("df9d5f0d-128d-4e8c-8b27-b9246d2a50f3");
	public static final UUID CompetitionTypeUid = UUID.fromString("8ebfdee5-61f8-4729-ac65-0b23fdb473b5");
}
