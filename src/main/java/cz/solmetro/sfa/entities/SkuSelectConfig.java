package cz.solmetro.sfa.entities;

import java.io.Serializable;

/**
 * Options of the SKU selection's query: at most limit rows (0 for all).
 */
public class SkuSelectConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public int limit;
}
