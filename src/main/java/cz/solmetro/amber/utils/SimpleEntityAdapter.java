package cz.solmetro.amber.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

/**
 * An adapter of a spinner or list whose rows show the items written by a formatter.
 */
public class SimpleEntityAdapter<T> extends ArrayAdapter<T> {
    private final int resource;
    private final int textViewResourceId;
    private final int dropDownResource;
    private IFormatter<T> formatter = new DefaultNameFormatter<>();

    public SimpleEntityAdapter(Context context, int resource, int textViewResourceId, int dropDownResource, List<T> items) {
        super(context, resource, textViewResourceId, items);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.dropDownResource = dropDownResource;
    }

    public void setFormatter(IFormatter<T> formatter) {
        this.formatter = formatter;
    }

    /**
     * The item's position; with addIfMissing an item that is not there is appended first, so a
     * value no longer offered still shows and stays selected.
     */
    public int getPosition(T item, boolean addIfMissing) {
        int position = getPosition(item);
        if (position < 0 && addIfMissing) {
            add(item);
            position = getCount() - 1;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return format(convertView, parent, resource, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return format(convertView, parent, dropDownResource, position);
    }

    /**
     * The row (a null item is written by the formatter too, e.g. as "all").
     */
    private View format(View view, ViewGroup parent, int layout, int position) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(textViewResourceId)).setText(formatter.format(getContext(), getItem(position)));
        return view;
    }
}
