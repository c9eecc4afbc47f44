package cz.solmetro.amber.utils;

import android.content.Context;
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
    private final int textViewResourceId;
    private IFormatter<T> formatter;

    public SimpleEntityAdapter(Context context, int resource, int textViewResourceId, int dropDownResource, List<T> items) {
        super(context, resource, textViewResourceId, items);
        this.textViewResourceId = textViewResourceId;
        setDropDownViewResource(dropDownResource);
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

    /**
     * As getPosition; an item that is not there is appended first when addIfMissing is set, so a
     * value no longer offered (e.g. an inactive type) still shows and stays selected.
     */
    public int getPosition(T item, boolean addIfMissing) {
        int position = getPosition(item);
        if (addIfMissing && item != null && (getCount() == 0 || !item.equals(getItem(position)))) {
            add(item);
            position = getCount() - 1;
        }
        return position;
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
        TextView text = view.findViewById(textViewResourceId);
        if (text != null && formatter != null) {
            text.setText(formatter.format(getContext(), getItem(position)));
        }
        return view;
    }
}
