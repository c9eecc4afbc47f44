package cz.solmetro.amber.utils;

import android.content.Context;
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
    private final int textViewResourceId;
    private IFormatter<T> formatter = new DefaultNameFormatter<>();

    public SimpleEntityAdapter(Context context, int resource, int textViewResourceId, int dropDownResource, List<T> items) {
        super(context, resource, textViewResourceId, items);
        this.textViewResourceId = textViewResourceId;
        setDropDownViewResource(dropDownResource);
    }

    public void setFormatter(IFormatter<T> formatter) {
        this.formatter = formatter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return format(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return format(super.getDropDownView(position, convertView, parent), position);
    }

    private View format(View view, int position) {
        ((TextView) view.findViewById(textViewResourceId)).setText(formatter.format(getContext(), getItem(position)));
        return view;
    }
}
