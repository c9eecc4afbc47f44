package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.util.UUID;

/**
 * Type of an order; the direct and transfer types are rows the server delivers with these ids.
 */
@DatabaseTable(tableName = "tblOrderType")
public class OrderType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static final UUID DirectTypeUid = UUID.fromString("6f1c2a10-0000-4000-8000-000000000301");
	public static final UUID TransferTypeUid = UUID.fromString("6f1c2a10-0000-4000-8000-000000000302");
}
