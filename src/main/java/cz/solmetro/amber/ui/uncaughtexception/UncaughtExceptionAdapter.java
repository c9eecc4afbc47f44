/*
 * Supplies an Android list with one row per file name from a string array, inflating the
 * platform's single-text row layout and reusing rows through a holder kept in each view's tag.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class UncaughtExceptionAdapter extends BaseAdapter {

	private String[] _items;
	private final LayoutInflater _inflater;

	public UncaughtExceptionAdapter(final Context context, final String[] dataFileNames) {
		_inflater = LayoutInflater.from(context);
		this._items = dataFileNames;
	}

	@Override
	public int getCount() {
		// A null array is shown as an empty list rather than failing.
		return _items == null ? 0 : _items.length;
	}

	@Override
	public Object getItem(final int i) {
		return _items[i];
	}

	@Override
	public long getItemId(final int i) {
		// The position itself serves as the row id.
		return i;
	}

	@Override
	public View getView(final int i, final View convertView, final ViewGroup viewGroup) {
		ViewHolder holder;
		View view = convertView;

		// Only a fresh row is inflated and given a holder; a recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			view = _inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);

			holder = new ViewHolder();
			holder.lblFileName = view.findViewById(android.R.id.text1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String item = _items[i];

		holder.lblFileName.setText(item);

		return view;
	}

	private static class ViewHolder {
		TextView lblFileName;
	}
}
