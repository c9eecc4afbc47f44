package cz.solmetro.amber.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cz.solmetro.amber.formatters.IFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner adapter over objects, each written by the formatter.
 */
public class SimpleObjectAdapter<T> extends ArrayAdapter<T> {
    private final IFormatter<T> formatter;
    private int dropDownResource = android.R.layout.simple_spinner_dropdown_item;

    public SimpleObjectAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<>(items));
        this.formatter = formatter;
    }

    /**
     * The position of the item; one missing from the list is appended when addIfMissing is set,
     * so a value no longer offered (e.g. an inactive type) still shows and stays selected.
     */
    public int getPosition(T item, boolean addIfMissing) {
        int position = getPosition(item);
        if (position < 0 && addIfMissing && item != null) {
            add(item);
            position = getCount() - 1;
        }
        return position;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        dropDownResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return view(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return view(position, convertView, parent, dropDownResource);
    }

    // the rows are made here, as ArrayAdapter's can't show a null item (e.g. "not assigned")
    private View view(int position, View convertView, ViewGroup parent, int resource) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        view.setText(formatter.format(getContext(), getItem(position)));
        return view;
    }
}
