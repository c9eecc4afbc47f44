/*
 * Describes a questionnaire detail with one tab, no overview, no filter and no actions, and gives
 * QuestionnaireDetailFragment for every tab tag.
 */
package cz.solmetro.sfa.ui.questionnaire;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;

import java.util.Collections;
import java.util.List;

/**
 * A questionnaire's detail: one tab, QuestionnaireDetailFragment.
 */
public class QuestionnaireDetailFragmentProvider extends DetailFragmentProvider {
    @Override
    public List<SfaMenuView.MenuItem> getTabs() {
        // The single tab, tagged "detail".
        return Collections.singletonList(new SfaMenuView.MenuItem("detail", 0, ""));
    }

    @Override
    public IOverview getOverview() {
        return null;
    }

    @Override
    public FragmentBase getFilterFragment() {
        return null;
    }

    @Override
    public boolean showFilterInsteadOverview() {
        return false;
    }

    @Override
    public List<SfaMenuView.MenuItem> getActions() {
        return Collections.emptyList();
    }

    @Override
    public Fragment getDetailFragment(Fragment overview, String tabTag) {
        // Each call makes a new fragment with no arguments; its onCreateView requires arguments,
        // so they must be set before it is shown.
        return new QuestionnaireDetailFragment();
    }
}
