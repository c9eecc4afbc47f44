/*
 * List adapter for presentations with a check box on each row. Rows are built with a view holder
 * and show the name, a type label with the total content size, the comment, an item count and a
 * thumbnail of the first item by position. Checked state is kept by row position in a
 * SparseBooleanArray. Each check box updates it through onCheckedChanged, which also forwards the
 * change to an optional outside listener, and getCheckedPositions reads it back.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.formatters.FileSizeFormatter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.utils.PresentationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PresentationListAdapter extends BaseAdapter implements OnCheckedChangeListener
{
	private List<Presentation> items;
	/**
	 * Maps each position to its checked flag, and missing positions count as unchecked. It is
	 * cleared in setItems because positions then refer to other presentations.
	 */
	private SparseBooleanArray checkedItems;
	private OnCheckedChangeListener _listener;
	private FileSizeFormatter _sizeFormatter;
	private LayoutInflater inflater;
	private Context _context;
	
	private static class ViewHolder
	{
		CheckBox chbSelected;
		ImageView image;
		TextView lblName;
		TextView lblType;
		TextView lblDescription;
		TextView lblNumberOfItems;
	}

	// ****************************** Constructors and Initialization ******************
	public PresentationListAdapter(Context context)
	{
		super();
		_context = context;
		inflater = LayoutInflater.from(context);
		checkedItems = new SparseBooleanArray();
		_sizeFormatter = new FileSizeFormatter();
	}

	public void setItems(List<Presentation> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
		checkedItems.clear();
		_sizeFormatter = new FileSizeFormatter();
	}

	public int getCount()
	{
		if (items == null)
			return 0;
		return items.size();
	}

	public Presentation getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public List<Integer> getCheckedPositions()
	{
		List<Integer> result = new ArrayList<Integer>();
		// Returns positions in ascending order; an empty or missing list gives an empty result.
		if ((items == null) || (items.size() <= 0))
			return result;
		for (int i = 0; i < items.size(); i++)
		{
			if (checkedItems.get(i))
				result.add(i);
		}
		return result;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		_listener = listener;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view;
		if (convertView == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.presentation_item, parent, false);
			holder.chbSelected = (CheckBox) view.findViewById(R.id.chbSelected);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.lblName = (TextView) view.findViewById(R.id.lblName);
			holder.lblType = (TextView) view.findViewById(R.id.lblType);
			holder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);
			holder.lblNumberOfItems = (TextView) view.findViewById(R.id.lblNumberOfItems);
			// The adapter itself becomes the listener of each check box once, when the row is
			// first inflated.
			holder.chbSelected.setOnCheckedChangeListener(this);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// nastaveni pozadi polozky
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even
				: R.drawable.list_item_selector_odd);

		// The tag must be set before setChecked. On a recycled box, setChecked can fire
		// onCheckedChanged, which writes to checkedItems at the tag's position, so a stale tag
		// would overwrite another row's state.
		holder.chbSelected.setTag(position);

		Presentation presentation = items.get(position);
		holder.lblName.setText(presentation.getName());
		holder.lblType.setText(getTypeLabelForPresentation(presentation));
		holder.lblDescription.setText(presentation.getComment());
		holder.chbSelected.setChecked(checkedItems.get(position));
		
		try {
			holder.lblNumberOfItems.setText(_context.getString(R.string.number_of_items)+Integer.toString(presentation.getItems().size()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// With no items the generic video drawable is shown; otherwise the thumbnail follows
			// the first item by position. A database error also falls back to the video drawable.
			if (presentation.getItems().size()==0){
				holder.image.setImageResource(R.drawable.video); 	
			}
			else
			{
				PresentationItem item = presentation.getItemsSortedByPosition().get(0);
				PresentationUtils.setThumbnailImageByType(holder.image, item.getType(), item.getLocalPath());				
			}
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			holder.image.setImageResource(R.drawable.video);
		}	

		return view;
	}
	
	private String getTypeLabelForPresentation(Presentation presentation)
	{		
		String typeName = presentation.getType().getName();
		// Sums the content length of every item blob, and items without a blob add nothing.
		// Example: blobs of 1000 and 2500 bytes give size 3500, appended after the type name as ",
		// " plus the formatted size. Size 0 shows the type name alone.
		long size = 0;
		
		try
		{
			List<PresentationItem> items = presentation.getItems();
			for (PresentationItem item : items)
				if (item.getContentBlob() != null)
					size += item.getContentBlob().getContentLength();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return new StringBuilder(typeName)
			.append(size == 0 ? "" : ", " + _sizeFormatter.format(_context, size))
			.toString();
	}

	

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The tag holds the row position set in getView.
		checkedItems.put((Integer) buttonView.getTag(), isChecked);
		if (_listener != null)
			_listener.onCheckedChanged(buttonView, isChecked);
	}
}
