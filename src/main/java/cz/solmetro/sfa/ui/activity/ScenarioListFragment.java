package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AddActivityType;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.filters.ScenarioFilter;

import java.util.List;

public class ScenarioListFragment extends ListFragmentBase {

	private AddActivityType _addActivityType;
	
	/**
	 * Static factory method.
	 */
	public static ScenarioListFragment newInstance(AddActivityType addActivityType) {
        // The type is kept in this field and in the fragment arguments, and onCreate reads
        // it to pick which scenarios to load.
        ScenarioListFragment frag = new ScenarioListFragment();
        frag._addActivityType = addActivityType;
        Bundle args = new Bundle();
        args.putSerializable("addActivityType", addActivityType);
        frag.setArguments(args);
        return frag;
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (_addActivityType == null && getArguments() != null) {
			_addActivityType = (AddActivityType) getArguments().getSerializable("addActivityType");
		}
		// The adapter loads its scenarios once, in its constructor, so the list stays fixed until
		// a new adapter is set.
		setListAdapter(new ScenarioListAdapter(getActivity(), _addActivityType));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Only tablets get single choice. On a phone the choice mode stays unset, so the
		// setItemChecked call in onListItemClick has no visible effect there.
		if (TabletUtils.isTablet(getActivity())) {
			// allow to choose single element
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}
	
	OnScenarioSelectedListener _listener;
	
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
          try {
        	  // The host activity must implement OnScenarioSelectedListener; any other host fails
        	  // here at attach time, not later on the first click.
        	  _listener = (OnScenarioSelectedListener) context;
          } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnScenarioSelectedListener");
          }
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // Marks the row as checked so the single-choice highlight follows the tapped scenario on
        // tablets.
        getListView().setItemChecked(position, true);
        _listener.onScenarioSelected((Scenario)getListView().getItemAtPosition(position));
    }
    
    public interface OnScenarioSelectedListener {
    	void onScenarioSelected(Scenario scenario);
    }
	
	
	 /**
	  * This is an inner (non-static) class because it calls the fragment's getDao for both
	  * scenarios and icons.
	  */
	 public class ScenarioListAdapter extends BaseAdapter {
		private List<Scenario> _items;
		private final Context _context; 
		private final LayoutInflater _inflater;
		
		public ScenarioListAdapter(Context context, AddActivityType addActivityType) {
			_context = context;
			_inflater = LayoutInflater.from(context);
			// ACQUISITION selects the acquisition filter; every other type, including null, falls
			// back to the business-activity filter.
			if (AddActivityType.ACQUISITION.equals(addActivityType)) {
				_items = getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForAcquisitionActivity());
			} else {
				_items = getDao(Scenario.class).getByFilter(ScenarioFilter.getFilterForBusinessActivity());
			}
		}
	
		/**
		 * The number of items is the number of loaded scenarios.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// A null result from the DAO shows as an empty list instead of failing.
			if (_items == null)
				return 0;
			return _items.size();
		}
	
		/**
		 * Returns the scenario at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return _items.get(position);
		}
	
		/**
		 * Use the list index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// Positions serve as ids, so ids are only stable while the loaded list is unchanged.
			return position;
		}
		
		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.add_activity_type_list_item, parent, false);
				// Creates a ViewHolder and store references to the two children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}
			// store background color (needs to be reset because of selector)
			if (position % 2 == 0) {
				// set even drawable
				convertView.setBackgroundResource(R.drawable.list_item_selector_even);
			} else {
				// set odd drawable
				convertView.setBackgroundResource(R.drawable.list_item_selector_odd);
			}
			
			// The image is cleared when no icon resolves, because a recycled row would otherwise
			// keep the previous row's bitmap.
			Scenario item = _items.get(position);
			holder.name.setText(item.getName());
			// Tries the scenario's own icon first, then the icon of its related activity type.
			BlobIcon blobIcon = getDao(BlobIcon.class).load(item.getIconId());
			if (blobIcon == null) {
				blobIcon = getDao(BlobIcon.class).load(item.getRelatedActivityType().getIconId());
			}
			if (blobIcon != null && blobIcon.getIcon() != null) {
				holder.icon.setImageBitmap(BitmapFactory.decodeFile(blobIcon.getIcon().getLocalPath()));
			} else {
				holder.icon.setImageBitmap(null);
			}
			return convertView;
		}

		/**
		 * The ViewHolder used to keep references to children views.
		 */
		private class ViewHolder {
			TextView name;
			ImageView icon;
		}
	}
}
