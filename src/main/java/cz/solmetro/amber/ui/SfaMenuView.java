package cz.solmetro.amber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical menu of items (the tabs of a detail on a large layout), one checked; a click on an
 * item is reported to the listener. Each item is shown in the given layout: its text in
 * android.R.id.text1 and its icon, when it has one, in android.R.id.icon.
 */
public class SfaMenuView extends ListView {
    private int itemLayout = android.R.layout.simple_list_item_activated_1;
    private List<MenuItem> items = new ArrayList<>();

    public SfaMenuView(final Context context) {
        super(context);
    }

    public SfaMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void initMenu(final int itemLayout) {
        this.itemLayout = itemLayout;
        setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    public void setOnMenuItemListener(final OnMenuItemListener listener) {
        setOnItemClickListener((parent, view, position, id) -> listener.onMenuItem(this, items.get(position)));
    }

    public void setItems(final List<MenuItem> items) {
        this.items = items;
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(final int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(final int position) {
                return position;
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
                final MenuItem item = items.get(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.textContent);
                final ImageView icon = view.findViewById(android.R.id.icon);
                if (icon != null) {
                    if (item.iconResId == -1) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(item.iconResId);
                    }
                }
                return view;
            }
        });
    }

    public interface OnMenuItemListener {
        void onMenuItem(SfaMenuView menu, MenuItem item);
    }

    /**
     * An item of the menu: its id (the tab tag), its icon (-1 for none) and its text.
     */
    public static class MenuItem {
        public final String id;
        public final int iconResId;
        public final String textContent;

        public MenuItem(final String id, final int iconResId, final String textContent) {
            this.id = id;
            this.iconResId = iconResId;
            this.textContent = textContent;
        }
    }
}
