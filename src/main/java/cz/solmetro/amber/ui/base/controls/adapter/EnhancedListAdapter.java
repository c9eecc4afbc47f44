package cz.solmetro.amber.ui.base.controls.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of entities that can be replaced.
 */
public abstract class EnhancedListAdapter<ENTITY> extends BaseAdapter {

    public abstract void setItems(List<ENTITY> items);

    @Override
    public abstract ENTITY getItem(int position);
}
