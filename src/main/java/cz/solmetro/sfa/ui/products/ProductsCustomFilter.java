/*
 * Holds the products search text and turns it into the SKU query. isActive decides whether the
 * name-or-code clause joins the query; the state filter and the name sorting are part of it either
 * way.
 */
package cz.solmetro.sfa.ui.products;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.entities.Sku;

import java.io.Serializable;
import java.util.List;

/**
 * The products section's filter: the active SKUs whose name or code contains the text, by name.
 */
public class ProductsCustomFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String text;

    public boolean isActive() {
        // Null or empty text is inactive; the filter fragment trims its input, so text of only
        // spaces also ends up inactive.
        return text != null && !text.isEmpty();
    }

    public List<Sku> getSkus() {
        // When the filter is inactive, the middle entry of the clause array is null.
        return Application.getInstance().getDao(Sku.class).getByFilter(new IClause[] {
                new EqualFilter("state", EntityState.Active),
                isActive() ? new OrFilter(new LikeFilter("name", text), new LikeFilter("code", text)) : null,
                new LocalizedColumnSorting("name", SortingDirection.ASC)
        });
    }
}
