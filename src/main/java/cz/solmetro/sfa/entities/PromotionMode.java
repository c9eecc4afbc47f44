package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CodeTableBase;

/**
 * How a promo action is promoted in the store (e.g. a leaflet or a shelf display).
 */
@DatabaseTable(tableName = "tblPromotionMode")
public class PromotionMode extends CodeTableBase
{
	private static final long serialVersionUID = 1L;
}
