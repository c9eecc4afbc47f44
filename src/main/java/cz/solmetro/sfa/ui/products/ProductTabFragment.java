/*
 * Base of the product detail tabs. onCreateView reads the SKU id argument, asks the subclass's
 * rows for the lines, and shows them in a plain list, or shows a "no records" text when there are
 * none. query lets subclasses turn the results of an SQL query into such lines.
 */
package cz.solmetro.sfa.ui.products;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A detail tab of a product that lists text rows about the SKU of its arguments (the detail
 * provider's item id), or "no records".
 */
public abstract class ProductTabFragment extends FragmentBase {

    /**
     * Called once per view creation. A null argument bundle passes null, and any exception thrown
     * here is logged and shown as no rows.
     */
    protected abstract List<String> rows(UUID skuId) throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        TextView empty = new TextView(inflater.getContext());
        empty.setText(R.string.no_records);
        List<String> rows = new ArrayList<>();
        try {
            rows = rows(getArguments() == null ? null : (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
        } catch (Exception e) {
            cz.solmetro.amber.entities.LogMessage.logException(e);
        }
        if (rows.isEmpty())
            return empty;
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }

    /**
     * The rows of a query, each the texts of its columns joined by "  ".
     */
    protected static List<String> query(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor; a failing query throws out to the caller.
        try (Cursor c = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++)
                    row.append(i == 0 ? "" : "  ").append(c.isNull(i) ? "" : c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
