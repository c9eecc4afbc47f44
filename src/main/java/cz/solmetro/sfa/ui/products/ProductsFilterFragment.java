/*
 * Builds its small form in code and keeps the last filter given through setFilter to fill the text
 * box. Apply builds a new ProductsCustomFilter from the trimmed text and passes it up to the
 * nearest IMasterContainer. The held filter is not changed by Apply.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;

/**
 * The products filter: a text searched in the SKUs' names and codes; Apply hands a new filter to
 * the section's host.
 */
public class ProductsFilterFragment extends FragmentBase implements IFilterFragment {
    private ProductsCustomFilter filter = new ProductsCustomFilter();
    private EditText text;

    @Override
    public void setFilter(Object filter) {
        this.filter = (ProductsCustomFilter) filter;
        // The view may not exist yet; in that case onCreateView copies the held filter's text
        // later.
        if (text != null)
            text.setText(this.filter.text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        text = new EditText(inflater.getContext());
        // The id lets Android save and restore the typed text with the view.
        text.setId(R.id.products_filter_text);
        text.setHint(R.string.products_filter);
        text.setText(filter.text);
        Button apply = new Button(inflater.getContext());
        apply.setId(R.id.products_filter_apply);
        apply.setText(R.string.apply);
        apply.setOnClickListener(v -> {
            ProductsCustomFilter f = new ProductsCustomFilter();
            // Trimming turns an entry of only spaces into an empty, inactive filter.
            f.text = text.getText().toString().trim();
            getParent(IMasterContainer.class, true).filter(f);
        });
        view.addView(text);
        view.addView(apply);
        return view;
    }
}
