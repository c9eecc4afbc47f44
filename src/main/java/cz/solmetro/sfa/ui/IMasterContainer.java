package cz.solmetro.sfa.ui;

import androidx.fragment.app.Fragment;

import java.util.UUID;

/**
 * The host of a master section: it shows the detail of the selected item and keeps objects for
 * the fragments it shows.
 */
public interface IMasterContainer {
    IMasterFragment getLoadedSection();

    void onItemSelected(UUID id);

    void refreshItem(UUID id);

    void filter(Object filter);

    void resetFilter();

    Object getFragmentObject(Class<? extends Fragment> fragmentClass);

    void setFragmentObject(Class<? extends Fragment> fragmentClass, Object object);
}
