/*
 * Binds a list of sales wrappers to list rows, one row per month, showing planned and actual
 * pieces and turnover, each with its actual-to-plan percentage. setItems replaces the list and
 * asks the list to redraw. getView then inflates a new row or reuses a recycled one, keeping its
 * subviews in a ViewHolder stored as the row's tag. A percentage below 100 is shown in red and any
 * other in black. A zero plan gives 0 percent rather than dividing.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.wrapper.ISalesSkuWrapper;

import java.util.List;

public class SalesSkuAdapter extends BaseAdapter {

	/**
	 * Container for row data
	 * 
	 */
	private static class ViewHolder {
		TextView month;
		TextView pcsPlan;
		TextView pcsActual;
		TextView pcsActualPercent;
		TextView turnoverPlan;
		TextView turnoverActual;
		TextView turnoverActualPercent;
		/**
		 * This view can be absent from the row layout, so getView sets it only when findViewById
		 * found it.
		 */
		TextView currencyLabel;
	}

	private LayoutInflater inflater;

	public SalesSkuAdapter(Context context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list, before setItems is first called, counts as zero rows, so the list shows
		// empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes items is set; the list only asks for positions below
		// getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay attached to an item when setItems
		// changes the list.
		return position;
	}

	/**
	 * The list is held by reference, not copied; the caller's later changes appear only after a
	 * redraw.
	 */
	private List<ISalesSkuWrapper> items;

	public void setItems(List<ISalesSkuWrapper> items) {
		this.items = items;
		// Without this call the list keeps drawing rows for the old data.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Row has not been created
		if (convertView == null) {
			// Inflate the custom row layout from your XML.
			convertView = inflater.inflate(R.layout.sales_sku_list_item, parent, false);

			// Create a new "Holder" with subviews
			holder = new ViewHolder();
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.pcsPlan = (TextView) convertView.findViewById(R.id.pcs_plan);
			holder.pcsActual = (TextView) convertView.findViewById(R.id.pcs_actual);
			holder.pcsActualPercent = (TextView) convertView.findViewById(R.id.pcs_actual_percent);
			holder.turnoverPlan = (TextView) convertView.findViewById(R.id.turnover_plan);
			holder.turnoverActual = (TextView) convertView.findViewById(R.id.turnover_actual);
			holder.turnoverActualPercent = (TextView) convertView.findViewById(R.id.turnover_actual_percent);
			holder.currencyLabel = (TextView) convertView.findViewById(R.id.currency_label);

			// Hang onto this holder for future recyclage
			convertView.setTag(holder);
		} else {
			// Skip all the expensive inflation/findViewById
			// and just get the holder you already made
			holder = (ViewHolder) convertView.getTag();
		}

		// Get row data item for this position
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
		// The background was set above on every bind rather than only at inflation, because a
		// recycled row may come from a position of the other parity.
		ISalesSkuWrapper data = items.get(position);

		// A zero plan leaves the value at 0, which then shows as a red 0. For example, actual 45
		// against plan 60 gives 45 / 60 * 100 = 75.
		double pcsActualPercValue = 0;
		if (!data.getPcsPlan().equals(SfaDecimal.ZERO))
			pcsActualPercValue = data.getPcsActual().divide(data.getPcsPlan()).multiply(100).doubleValue();

		// Exactly 100 counts as met and stays black.
		int pcsActualPercColor = pcsActualPercValue < 100 ? R.color.red : R.color.black;
		holder.pcsActualPercent.setTextColor(SfaApp.getContext().getResources().getColor(pcsActualPercColor));

		// Turnover stays an SfaDecimal up to display, while pieces were converted to double above.
		SfaDecimal turnoverActualPercentValue = SfaDecimal.ZERO;
		if (!data.getTurnoverPlan().equals(SfaDecimal.ZERO))
			turnoverActualPercentValue = data.getTurnoverActual().divide(data.getTurnoverPlan()).multiply(100);

		int turnoverActualPercColor = turnoverActualPercentValue.lessThan(100) ? R.color.red : R.color.black;
		holder.turnoverActualPercent.setTextColor(SfaApp.getContext().getResources().getColor(turnoverActualPercColor));

		holder.month.setText(data.getMonth() + "." + data.getYear());
		holder.pcsPlan.setText(TextUtils.formatDecimal(data.getPcsPlan()));
		holder.pcsActual.setText(TextUtils.formatDecimal(data.getPcsActual()));
		// Math.round rounds halves up, so 74.5 shows as 75.
		holder.pcsActualPercent.setText(String.valueOf(Math.round(pcsActualPercValue)));
		holder.turnoverPlan.setText(TextUtils.formatPrice(data.getTurnoverPlan()));
		holder.turnoverActual.setText(TextUtils.formatPrice(data.getTurnoverActual()));
		// The turnover percent is cut to scale 0 by SfaDecimal before conversion to int, not by
		// Math.round as for pieces.
		holder.turnoverActualPercent.setText(String.valueOf(turnoverActualPercentValue.setScale(0).intValue()));

		if (holder.currencyLabel != null) {
			holder.currencyLabel.setText(SettingCore.getDefaultCurrency());
		}

		return convertView;
	}

}
