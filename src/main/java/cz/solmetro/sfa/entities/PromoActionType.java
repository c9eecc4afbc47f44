package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * Kind of a promo action (e.g. a discount or a display).
 */
@DatabaseTable(tableName = "tblPromoActionType")
public class PromoActionType extends CodeTableBase
{
	private static final long serialVersionUID = 1L;
}
