/*
 * Loads a SKU's monthly sales plan rows from SQLite joined with that month's order totals, one
 * immutable wrapper per plan row, read by position from the query's cursor.
 */
package cz.solmetro.sfa.dao.wrapper;

import android.database.Cursor;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.OrderState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A month of a SKU's sales plan (SkuSalesPlan) against the active items of the SKU in the
 * orders on the device placed in that month, cancelled orders left out.
 */
public class SalesSkuWrapper implements ISalesSkuWrapper {
	private final int _month;
	private final int _year;
	private final SfaDecimal _pcsPlan;
	private final SfaDecimal _pcsActual;
	private final SfaDecimal _turnoverPlan;
	private final SfaDecimal _turnoverActual;

	/**
	 * Columns are read by index in the SELECT order, where plan values come before actuals, so the
	 * turnover plan is index 3 and pieces actual index 4.
	 */
	private SalesSkuWrapper(Cursor c) {
		_month = c.getInt(0);
		_year = c.getInt(1);
		_pcsPlan = new SfaDecimal(c.getDouble(2));
		_turnoverPlan = new SfaDecimal(c.getDouble(3));
		_pcsActual = new SfaDecimal(c.getDouble(4));
		_turnoverActual = new SfaDecimal(c.getDouble(5));
	}

	/**
	 * The active plan months of the SKU, oldest first.
	 */
	public static List<ISalesSkuWrapper> getBySku(UUID skuId) {
		// One active-state value binds both the item state and the plan state placeholders.
		String active = String.valueOf(EntityState.Active.getValue());
		List<ISalesSkuWrapper> rows = new ArrayList<>();
		// TOTAL yields 0.0 rather than null for a month without matching items, and the LEFT JOIN
		// over the inner order join keeps such plan months; GROUP BY P.id gives one row per plan
		// month.
		try (Cursor c = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
				"SELECT P.month, P.year, P.pcs_plan, P.turnover_plan, TOTAL(I.amount_of_basic_units), TOTAL(I.total_price_without_vat) FROM tblSkuSalesPlan P"
				+ " LEFT JOIN (tblOrderItem I JOIN tblOrder O ON O.id = I.order_id AND O.state NOT IN (?, ?)) ON I.sku_id = P.sku_id AND I.state = ?"
				+ " AND CAST(strftime('%Y', O.placement_date) AS INTEGER) = P.year AND CAST(strftime('%m', O.placement_date) AS INTEGER) = P.month"
				+ " WHERE P.sku_id = ? AND P.state = ? GROUP BY P.id ORDER BY P.year, P.month",
				new String[] { OrderState.CANCELLED.toString(), OrderState.CANCELED_AFTER_REALISED.toString(), active, skuId.toString(), active })) {
			while (c.moveToNext())
				rows.add(new SalesSkuWrapper(c));
		}
		// Empty when the SKU has no active plan rows; the cursor is already closed here.
		return rows;
	}

	@Override
	public int getMonth() {
		return _month;
	}

	@Override
	public int getYear() {
		return _year;
	}

	@Override
	public SfaDecimal getPcsPlan() {
		return _pcsPlan;
	}

	@Override
	public SfaDecimal getPcsActual() {
		return _pcsActual;
	}

	@Override
	public SfaDecimal getTurnoverPlan() {
		return _turnoverPlan;
	}

	@Override
	public SfaDecimal getTurnoverActual() {
		return _turnoverActual;
	}
}
