package cz.solmetro.sfa.ui;

import androidx.fragment.app.Fragment;

/**
 * The overview shown in a section's detail while no item is selected.
 */
public interface IOverview {
    void setFilter(Object filter);

    Fragment getFragment();
}
