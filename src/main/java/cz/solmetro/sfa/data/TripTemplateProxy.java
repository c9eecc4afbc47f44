package cz.solmetro.sfa.data;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The trip templates of one name across the tenants, shown as one template.
 */
public class TripTemplateProxy {
    private final List<TripTemplate> templates = new ArrayList<>();

    /**
     * The active templates of all tenants by name, those of one name joined.
     */
    public static List<TripTemplateProxy> getTripTemplates() {
        Map<String, TripTemplateProxy> byName = new LinkedHashMap<>();
        for (ITenant tenant : SfaApp.getTenants()) {
            for (TripTemplate template : SfaApp.getInstance().getDao(TripTemplate.class).getByFilter(new IClause[] {
                    new EqualFilter(TripTemplate.Fields.STATE, EntityState.Active),
                    new LocalizedColumnSorting(TripTemplate.Fields.NAME, SortingDirection.ASC) }, tenant)) {
                TripTemplateProxy proxy = byName.get(template.getName());
                if (proxy == null) {
                    proxy = new TripTemplateProxy();
                    byName.put(template.getName(), proxy);
                }
                proxy.templates.add(template);
            }
        }
        return new ArrayList<>(byName.values());
    }

    /**
     * The id of the first joined template, which identifies the proxy.
     */
    public UUID GetFirstId() {
        return templates.get(0).getId();
    }

    public String getName() {
        return templates.get(0).getName();
    }

    public OrgUnit getArea() {
        return templates.get(0).getArea();
    }

    /**
     * The items of every joined template, each template's in order.
     */
    public List<TripTemplateItem> getItems() {
        List<TripTemplateItem> items = new ArrayList<>();
        for (TripTemplate template : templates) {
            items.addAll(template.getItems());
        }
        return items;
    }
}
