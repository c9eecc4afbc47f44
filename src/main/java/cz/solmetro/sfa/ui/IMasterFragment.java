package cz.solmetro.sfa.ui;

import java.util.UUID;

/**
 * A section of the launcher: a master list with its filter, whose detail the detail provider
 * builds.
 */
public interface IMasterFragment {
    String getTitle();

    String getMenuId();

    void onFragmentSelected();

    boolean isFilterActive();

    Object getFilter();

    void resetFilter();

    void filter(Object filter);

    DetailFragmentProvider getDetailProvider();

    void refreshItem(UUID id);

    void onTenantChanged();
}
