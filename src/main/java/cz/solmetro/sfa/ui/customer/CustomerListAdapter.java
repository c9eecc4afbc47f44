/*
 * Binds `Customer` entities to rows of the shared customer list item layout. `setItems` swaps the
 * backing list and refreshes the list. `getView` inflates a row only when no recycled view is
 * supplied, and caches its child views in a `ViewHolder` stored as the view tag. It then fills
 * text, colours and the icon from the customer. When the adapter is built as selectable,
 * `onItemClicked` toggles customer ids in a list that `getSelectedIds` exposes.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.NullableNumberFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerListAdapter extends BaseAdapter {

	private final LayoutInflater _inflater;
	private final Context _context;
	/**
	 * Null until `setItems` is called; `getCount` then reports zero rows.
	 */
	private List<Customer> _items;
	private final CustomerAddressFormatter _addressFormatter;
	private final NullableNumberFormatter<Long> _daysFromLastVisitFormatter;
	private final LastVisitDateFormatter _lastVisitDateFormatter;
	private final CustomerListItemLayout _layoutType;
	/**
	 * Stays null unless the constructor received `selectable` true, which turns off selection
	 * tracking in `onItemClicked`.
	 */
	private List<UUID> _selectedItems;

	public CustomerListAdapter(Context context) {
		this(context, false);
	}

	public CustomerListAdapter(Context context, boolean selectable) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_lastVisitDateFormatter = new LastVisitDateFormatter();
		_daysFromLastVisitFormatter = new NullableNumberFormatter<Long>(NullableNumberFormatter.SpareValue.NULL_ONLY);
		_addressFormatter = new CustomerAddressFormatter();
		_layoutType = OrgUnitSettings.getCustomerListItemLayout();
		if (selectable)
			_selectedItems = new ArrayList<UUID>();
	}

	@Override
	public int getCount() {
		if (_items == null)
			return 0;

		return _items.size();
	}

	@Override
	public Customer getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across `setItems` calls.
		return position;
	}

	public void setItems(List<Customer> items) {
		this._items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated and their children looked up only once; recycled rows reuse the holder
		// from their tag.
		if (view == null) {
			view = _inflater.inflate(R.layout.customer_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = view.findViewById(R.id.list_item_name);
			viewHolder.address = view.findViewById(R.id.list_item_address);
			viewHolder.contact = view.findViewById(R.id.list_item_contact);
			viewHolder.lblSegment = view.findViewById(R.id.lblSegment);
			viewHolder.lblType = view.findViewById(R.id.lblType);
			viewHolder.lastVisitDate = view.findViewById(R.id.list_item_last_visit_date);
			viewHolder.daysFromLastVisit = view.findViewById(R.id.list_item_days_from_last_visit);

			viewHolder.icon = view.findViewById(R.id.list_item_icon);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Customer item = _items.get(position);
		// Backgrounds alternate by position parity: positions 0, 2, 4 get the even selector, and
		// 1, 3, 5 the odd one.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.list_item_selector_even);
		} else {
			view.setBackgroundResource(R.drawable.list_item_selector_odd);
		}
		
		Customer.Properties.NAME.updateControlText(viewHolder.name, item.getName());
		viewHolder.address.setText(_addressFormatter.format(_context, item));
		// A missing contact name or phone is shown as empty text.
		viewHolder.contact.setText((item.getContactName() == null ? "" : item.getContactName()) + ' ' + _context.getString(R.string.phone_short_label) + ' ' + (item.getPhone() == null ? "" : item.getPhone()));
		// A customer without a segment or type shows empty text rather than failing.
		viewHolder.lblSegment.setText(item.getSegment() == null ? "" : item.getSegment().getName());
		viewHolder.lblType.setText(item.getType() != null ? item.getType().getName() : "");
		viewHolder.lastVisitDate.setText(_lastVisitDateFormatter.format(_context, item.getLastVisitDate()));

		try {
			// A null date shows "-", otherwise `DateString` formats it; any exception while
			// formatting is logged and the field shows "?".
			viewHolder.lastVisitDate.setText(item.getLastVisitDate() == null ? "-" : new DateString(() -> _context, f -> f).apply(item.getLastVisitDate()));
		}
		catch (Exception ex) {
			LogMessage.logException(ex);
			viewHolder.lastVisitDate.setText("?");
		}

		viewHolder.daysFromLastVisit.setText(_daysFromLastVisitFormatter.format(_context, item.getDaysFromLastVisit()));

		ColorStateList colors;
		// Customers whose visit frequency is exceeded get red last-visit and day-count text, all
		// others the gray02 colour state list.
		if (item.isFrequencyOver()) {
			colors = ColorStateList.valueOf(Color.RED);
		}
		else {
			colors = ContextCompat.getColorStateList(_context, R.color.gray02);
		}

		viewHolder.lastVisitDate.setTextColor(colors);
		viewHolder.daysFromLastVisit.setTextColor(colors);

		viewHolder.icon.setColor(item.getColor());

		return view;
	}

	public List<UUID> getSelectedIds() {
		// Returns the adapter's own list, not a copy, or null for a non-selectable adapter.
		return _selectedItems;
	}

	public void onItemClicked(UUID uid) {
		if (_selectedItems == null)
			return;
		// Toggles membership by equality: clicking the same id twice removes it again.
		if (_selectedItems.contains(uid))
			_selectedItems.remove(uid);
		else
			_selectedItems.add(uid);
	}

	/**
	 * Caches the row's child views so `findViewById` runs only at inflation.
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
