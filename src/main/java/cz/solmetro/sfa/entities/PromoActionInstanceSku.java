/*
 * Stores an instance's SKU rows in their own table; the empty constructor serves ORMLite, the
 * other hands the instance and action SKU to the base.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;

@DatabaseTable(tableName = "tblPromoActionInstanceSku")
public class PromoActionInstanceSku extends PromoActionInstanceSkuBase
{
	private static final long serialVersionUID = 1L;

	public PromoActionInstanceSku()
	{
	}

	public PromoActionInstanceSku(PromoActionInstance instance, PromoActionSku promoActionSku)
	{
		super(instance, promoActionSku);
	}
}
