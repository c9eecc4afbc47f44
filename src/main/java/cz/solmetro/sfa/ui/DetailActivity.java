package cz.solmetro.sfa.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.List;

/**
 * Shows one item's detail on a phone: the first tab's fragment of the DetailFragmentProvider class
 * in the extra "detail", for the item in the extra "id". The fragment gets the intent's extras and
 * the item id as DetailFragmentProvider.item_id.
 */
public class DetailActivity extends FragmentActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            DetailFragmentProvider provider;
            try {
                provider = ((Class<? extends DetailFragmentProvider>) getIntent().getSerializableExtra("detail")).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            List<SfaMenuView.MenuItem> tabs = provider.getTabs();
            Fragment fragment = provider.getDetailFragment(null, tabs.isEmpty() ? null : tabs.get(0).id);
            Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            arguments.putAll(getIntent().getExtras());
            arguments.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getIntent().getSerializableExtra("id"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.pnlDetail, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
