package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The attachments of an activity, each row with a check box for deleting.
 */
public class ActivityDocumentAdapter extends BaseAdapter {
	private final Context _context;
	private List<Blob> _items = new ArrayList<>();
	private final Set<Integer> _checked = new HashSet<>();

	public ActivityDocumentAdapter(Context context) {
		_context = context;
	}

	public void setItems(List<Blob> items) {
		_items = items;
		_checked.clear();
		notifyDataSetChanged();
	}

	public List<Integer> getCheckedPositions() {
		return new ArrayList<>(_checked);
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Blob getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(_context).inflate(R.layout.activity_document_list_item, parent, false);
		}
		final Blob blob = getItem(position);
		((TextView) view.findViewById(R.id.list_item_name)).setText(blob.getOriginalName());
		final CheckBox check = view.findViewById(R.id.chkSelected);
		check.setOnCheckedChangeListener(null);
		check.setChecked(_checked.contains(position));
		check.setOnCheckedChangeListener((b, isChecked) -> {
			if (isChecked) {
				_checked.add(position);
			} else {
				_checked.remove(position);
			}
		});
		return view;
	}
}
