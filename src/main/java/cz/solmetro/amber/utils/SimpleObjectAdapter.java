package cz.solmetro.amber.utils;

import android.content.Context;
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

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return format(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return format(super.getDropDownView(position, convertView, parent), position);
    }

    private View format(View view, int position) {
        ((TextView) view).setText(formatter.format(getContext(), getItem(position)));
        return view;
    }
}
