package cz.solmetro.sfa.ui;

/**
 * A fragment that edits a section's filter; the host hands it the filter currently in force.
 */
public interface IFilterFragment {
    void setFilter(Object filter);
}
