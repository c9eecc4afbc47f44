package cz.solmetro.amber.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;
import java.util.UUID;

/**
 * A spinner adapter over entities (null items allowed), each shown by the formatter.
 */
public class SimpleEntityAdapter<T> extends ArrayAdapter<T> {
    private final int resource;
    private final int textViewResourceId;
    private int dropDownResource;
    private IFormatter<T> formatter;

    public SimpleEntityAdapter(Context context, int resource, int textViewResourceId, int dropDownResource, List<T> items) {
        super(context, resource, textViewResourceId, items);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        setDropDownViewResource(dropDownResource);
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }

    public void setFormatter(IFormatter<T> formatter) {
        this.formatter = formatter;
    }

    /**
     * The position of the item, found by equality or, for an entity, by its id (the item may be an
     * id); 0 (the first row) when it is not there.
     */
    public int getPosition(Object item) {
        for (int i = 0; i < getCount(); i++) {
            T value = getItem(i);
            if (value == null ? item == null
                    : value.equals(item) || (value instanceof SfaEntity && item != null && ((SfaEntity) value).getId().equals(item instanceof SfaEntity ? ((SfaEntity) item).getId() : item))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return view(position, convertView, parent, dropDownResource);
    }

    private View view(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        T item = getItem(position);
        ((TextView) view.findViewById(textViewResourceId)).setText(formatter != null ? formatter.format(getContext(), item) : item == null ? "" : item.toString());
        return view;
    }
}
