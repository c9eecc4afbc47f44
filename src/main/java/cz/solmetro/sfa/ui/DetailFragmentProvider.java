package cz.solmetro.sfa.ui;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;

import java.util.List;

/**
 * Builds the detail of a section's item: its tabs, the fragment of each tab, the overview or
 * filter shown while no item is selected, and the actions of the detail.
 */
public abstract class DetailFragmentProvider {

    public abstract List<SfaMenuView.MenuItem> getTabs();

    public abstract IOverview getOverview();

    public abstract FragmentBase getFilterFragment();

    public abstract boolean showFilterInsteadOverview();

    public abstract List<SfaMenuView.MenuItem> getActions();

    /**
     * The fragment of the tab; null for a tag the provider does not know.
     */
    public Fragment getDetailFragment(final Fragment overview, final String tabTag) {
        return null;
    }
}
