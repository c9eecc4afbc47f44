/*
 * Shows the active non-business activity types, sorted by name, as a list with icons, and reports
 * the tapped type to the host activity. The adapter queries the types once when it is built, and
 * getView loads each row's icon by its id and decodes it from a local file. onAttach binds the
 * host as the listener, and onListItemClick later calls it with the item at the tapped position.
 */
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

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.filters.ActivityTypeFilter;

import java.util.List;

public class NonBusinessTypesListFragment extends ListFragmentBase {

    /**
     * Set in onAttach to the host activity and called from onListItemClick, so a click before
     * attach has no listener to call.
     */
    OnNonBusinessTypeSelectedListener _listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter queries the database in its constructor, so the list stays as loaded when
        // the fragment was created.
        setListAdapter(new NonBusinessTypesListAdapter(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Single choice is set only on tablets, so the setItemChecked call in onListItemClick
        // highlights the row only there; with the default choice mode, Android ignores checking.
        if (TabletUtils.isTablet(getActivity())) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        
        try {
            // Turns a host that lacks the interface into an error at attach time, with a message
            // that names the missing interface.
            _listener = (OnNonBusinessTypeSelectedListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnNonBusinessTypeSelectedListener");
        }
        
    }

    @Override
    public void onListItemClick(ListView l, View v, int position)
    {
        super.onListItemClick(l, v, position);
        getListView().setItemChecked(position, true);
        // getItemAtPosition returns the adapter's getItem value, which is the ActivityType at that
        // position.
        _listener.onNonBusinessTypeSelected((ActivityType) getListView().getItemAtPosition(position));
    }


    public interface OnNonBusinessTypeSelectedListener {
        void onNonBusinessTypeSelected(ActivityType type);

    }

    /**
     * The adapter is an inner class, not a static one, so it can call the enclosing fragment's
     * getDao.
     */
    public class NonBusinessTypesListAdapter extends BaseAdapter {
        private final Context _context;
        private final LayoutInflater _inflater;
        private List<ActivityType> _items;

        public NonBusinessTypesListAdapter(Context context) {
            _context = context;

            _inflater = LayoutInflater.from(context);

            ActivityTypeFilter filter = new ActivityTypeFilter();
            filter.state = EntityState.Active;
            filter.category = ActivityTypeCategory.NON_BUSINESS;
            filter.sorting = ActivityTypeFilter.getSortByName();

            // The result holds only Active types in the NON_BUSINESS category, ordered by name.
            _items = getDao(ActivityType.class).getByFilter(filter);
        }


        @Override
        public int getCount() {
            // A null result from the DAO is shown as an empty list.
            return _items == null ? 0 : _items.size();
        }


        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }


        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable if the list contents
            // change.
            return position;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated and its views are cached in a holder stored as the view's tag;
            // a recycled row reuses that holder and skips findViewById.
            if (view == null)
            {
                view = _inflater.inflate(R.layout.add_activity_type_list_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.list_item_name);
                holder.icon = (ImageView) view.findViewById(R.id.img_icon);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // Rows alternate backgrounds by position, for example 0 and 2 even and 1 odd. The
            // background is set on every bind because a recycled view may come from a row of the
            // other parity.
            if (position % 2 == 0)
            {
                view.setBackgroundResource(R.drawable.list_item_selector_even);
            }
            else
            {
                view.setBackgroundResource(R.drawable.list_item_selector_odd);
            }

            holder.name.setText(_items.get(position).getName());
            
            // Each bind does one DAO load and one file decode on the calling thread, with the icon
            // looked up by the type's icon id.
            BlobIcon icon = (BlobIcon) getDao(BlobIcon.class).load(_items.get(position).getIconId());
            
            if (icon != null && icon.getIcon() != null) {
                holder.icon.setImageBitmap(BitmapFactory.decodeFile(icon.getIcon().getLocalPath()));
            } else {
                // Clears the image so a recycled row does not keep the previous row's icon when
                // this type has no icon.
                holder.icon.setImageBitmap(null);
            }


            return view;
        }

        private class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }

}
