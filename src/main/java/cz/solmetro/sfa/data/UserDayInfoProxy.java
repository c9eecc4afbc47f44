package cz.solmetro.sfa.data;

import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.UserDayInfoFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Caches the user's day information per day: one UserDayInfo per tenant, the stored one or a new
 * one that save() stores.
 */
public class UserDayInfoProxy {
    private static final Map<Object, UserDayInfoProxy> cache = new HashMap<>();

    private final SfaDate date;
    private final Map<UUID, UserDayInfo> dayInfos = new HashMap<>();
    private final Map<UUID, ITenant> tenants = new HashMap<>();

    private UserDayInfoProxy(SfaDate date) {
        this.date = date;
        ISfaDao<UserDayInfo> dao = SfaApp.getInstance().getDao(UserDayInfo.class);
        UserDayInfoFilter filter = new UserDayInfoFilter();
        filter.date = date;
        filter.userId = User.getCurrentId();
        filter.state = EntityState.Active;
        filter.limitRows = 1L;
        for (ITenant tenant : SfaApp.getTenants()) {
            List<UserDayInfo> found = dao.getByFilter(filter, tenant);
            dayInfos.put(tenant.getId(), found.isEmpty() ? new UserDayInfo(date) : found.get(0));
            tenants.put(tenant.getId(), tenant);
        }
    }

    /**
     * The day's proxy, read from the tenants' databases on the first call for the day.
     */
    public static synchronized UserDayInfoProxy getOrCreate(SfaDate date) {
        UserDayInfoProxy proxy = cache.get(date);
        if (proxy == null) {
            proxy = new UserDayInfoProxy(date);
            cache.put(date, proxy);
        }
        return proxy;
    }

    /**
     * Forgets every cached day, e.g. after the data were deleted.
     */
    public static synchronized void clear() {
        cache.clear();
    }

    public SfaDate getDate() {
        return date;
    }

    /**
     * The day info in the tenant, or null for a tenant the proxy does not know.
     */
    public UserDayInfo getDayInfo(ITenant tenant) {
        return dayInfos.get(tenant.getId());
    }

    /**
     * Stores each tenant's day info in its database.
     */
    public void save() {
        ISfaDao<UserDayInfo> dao = SfaApp.getInstance().getDao(UserDayInfo.class);
        for (Map.Entry<UUID, UserDayInfo> entry : dayInfos.entrySet()) {
            dao.save(entry.getValue(), tenants.get(entry.getKey()));
        }
    }
}
