/*
 * Binds preformatted `CustomerListItem` rows into the same customer row layout, taking every text
 * and colour ready-made from the item. Only the icon colour is derived here, from the item's
 * relation and state. `setItems` replaces the data and refreshes the list. `onItemClicked` updates
 * an id list according to the selection mode fixed in the constructor, and `getSelectedIds`
 * exposes that list.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerListAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Created in the constructor for every mode, so it is never null even when selection is off.
	 */
	private final List<UUID> selectedItems;
	private final int selectionType;

	private List<CustomerListItem> items;

	public CustomerListAdapter2(Context context) {
		this(context, 0);
	}
	/**
	 * @param selectionType 0 - none, 1 - single, 2 - multiple
	 */
	public CustomerListAdapter2(Context context, int selectionType) {
		this.inflater = LayoutInflater.from(context);
		this.selectedItems = new ArrayList<UUID>();
		this.selectionType = selectionType;
	}

	@Override
	public int getCount() {
		return items==null ? 0 : items.size();
	}

	@Override
	public CustomerListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids change whenever `setItems` supplies a new list.
		return position;
	}

	public void setItems(List<CustomerListItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.customer_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.list_item_name);
			viewHolder.address = (TextView) view.findViewById(R.id.list_item_address);
			viewHolder.contact = (TextView) view.findViewById(R.id.list_item_contact);
			viewHolder.lblSegment = (TextView) view.findViewById(R.id.lblSegment);
			viewHolder.lblType = (TextView) view.findViewById(R.id.lblType);
			viewHolder.lastVisitDate = (TextView) view.findViewById(R.id.list_item_last_visit_date);
			viewHolder.daysFromLastVisit = (TextView) view.findViewById(R.id.list_item_days_from_last_visit);
			viewHolder.icon = (ListIcon) view.findViewById(R.id.list_item_icon);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Even positions use the even selector and odd positions the odd one, giving striped rows.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.list_item_selector_even);
		} else {
			view.setBackgroundResource(R.drawable.list_item_selector_odd);
		}

		CustomerListItem item = items.get(position);
		viewHolder.name.setText(item.getName());
		viewHolder.address.setText(item.getAddress());
		viewHolder.contact.setText(item.getContact());
		viewHolder.lblSegment.setText(item.getSegmentName());
		viewHolder.lblType.setText(item.getTypeName());

		viewHolder.lastVisitDate.setText(item.getLastVisitDate());
		viewHolder.daysFromLastVisit.setText(item.getDaysFromLastVisit());
		// The same frequency colour supplied by the item tints both visit fields.
		viewHolder.lastVisitDate.setTextColor(item.getFrequencyColor());
		viewHolder.daysFromLastVisit.setTextColor(item.getFrequencyColor());

		viewHolder.icon.setColor(item.getCustomerColor());
		
		// Relation picks the icon colour: SUSPECT gray01, PROSPECT brown01 when new or orange01
		// otherwise, CUSTOMER blue01, BRANCH green01 when new or green02 otherwise. A null or
		// unmatched relation keeps white01.
		int iconResId = R.color.white01;
		if (item.getRelationId() != null)
		{
			// For PROSPECT and BRANCH, `getState` must be non-null, since `equals` is called on
			// it.
			if (item.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.SUSPECT))
				iconResId = R.color.gray01;
			else if (item.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT))
				iconResId = item.getState().equals(CustomerState.NEW) ? R.color.brown01 : R.color.orange01;
			else if (item.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.CUSTOMER))
				iconResId = R.color.blue01;
			else if (item.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH))
				iconResId = item.getState().equals(CustomerState.NEW) ? R.color.green01 : R.color.green02;
		}
		
		// The colour passed here is a colour resource id chosen above.
		viewHolder.icon.setColor(iconResId);

		return view;
	}

	public List<UUID> getSelectedIds() {
		// Returns the live list, not a copy.
		return selectedItems;
	}

	public void onItemClicked(UUID uid) {
		if (selectedItems == null)
			return;

		// Single mode keeps exactly the last clicked id, so clicking the selected item again
		// leaves it selected. Multiple mode toggles, so A, B, A leaves only B. Mode 0 or any other
		// value changes nothing.
		if (selectionType == 1) { // single
			selectedItems.clear();
			selectedItems.add(uid);
		} else if (selectionType == 2) { // multiple
			if (selectedItems.contains(uid))
				selectedItems.remove(uid);
			else
				selectedItems.add(uid);
		}

	}

	/**
	 * Holds the looked-up child views so recycled rows skip `findViewById`.
	 */
	private static class ViewHolder {
		TextView name;
		TextView address;
		TextView contact;
		TextView lblSegment;
		TextView lblType;
		TextView lastVisitDate;
		TextView daysFromLastVisit;
		ListIcon icon;
	}

}
