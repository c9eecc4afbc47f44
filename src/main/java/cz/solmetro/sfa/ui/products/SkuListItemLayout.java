package cz.solmetro.sfa.ui.products;

import java.util.Locale;

/**
 * What a product list row shows, named by the org unit setting SkuListItemLayout.
 */
public enum SkuListItemLayout {
	DEFAULT,
	NOBRAND,
	NOSTATUS_NOPRICE;

	/**
	 * Matching ignores case; a null or unknown string gives DEFAULT.
	 */
	public static SkuListItemLayout getFromString(String str) {
		for (SkuListItemLayout layout : values()) {
			if (str != null && layout.name().equals(str.trim().toUpperCase(Locale.ROOT)))
				return layout;
		}
		return DEFAULT;
	}
}
