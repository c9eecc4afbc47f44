package cz.solmetro.sfa.ui.customfilters;

import java.io.Serializable;

/**
 * Holds the custom filter being edited and hears when it was applied.
 */
public interface ICustomFilterProvider
{
	Serializable getCustomFilter();

	void onCustomFilterChanged();
}
