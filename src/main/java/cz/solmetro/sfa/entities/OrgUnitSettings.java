/*
 * Static lookups of org unit settings, one getter per setting code. Each getter calls find, which
 * queries the active OrgUnitSetting rows whose setting type has that code and, given an area,
 * whose scope set contains the area. It sorts these by priority and takes the first. The getter
 * then reads the decimal, string or GUID value of that row, or falls back to a fixed default,
 * false or null.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.entities.OrgUnitSettingType;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.customer.CustomerListItemLayout;
import cz.solmetro.sfa.ui.products.SkuListItemLayout;

import java.util.List;
import java.util.UUID;

/**
 * Settings per org unit (area): of the active settings of a type (by its code) whose scope, a set of
 * org units, holds the area, the one with the lowest priority number wins. Without an area any
 * scope counts. A missing setting or value gives the default.
 */
public final class OrgUnitSettings
{
	/**
	 * Not instantiable; only the static lookups are used.
	 */
	private OrgUnitSettings()
	{
	}

	public static int getPhotoMaxResolution(UUID areaId)
	{
		OrgUnitSetting setting = find("PhotoMaxResolution", areaId);
		// Only the decimal value is read; a setting holding just a string gives the default.
		return setting == null || setting.getValueDecimal() == null ? 1600 : setting.getValueDecimal().intValue();
	}

	/**
	 * JPEG quality 0-100.
	 */
	public static int getPhotoCompression(UUID areaId)
	{
		OrgUnitSetting setting = find("PhotoCompression", areaId);
		return setting == null || setting.getValueDecimal() == null ? 80 : setting.getValueDecimal().intValue();
	}

	public static CustomerListItemLayout getCustomerListItemLayout()
	{
		// Read without an area, so a setting of any scope can apply; the string, or null when
		// unset, goes to getFromString to choose the layout.
		OrgUnitSetting setting = find("CustomerListItemLayout", null);
		return CustomerListItemLayout.getFromString(setting == null ? null : setting.getValueString());
	}

	public static SkuListItemLayout getSkuListItemLayout()
	{
		OrgUnitSetting setting = find("SkuListItemLayout", null);
		return SkuListItemLayout.getFromString(setting == null ? null : setting.getValueString());
	}

	public static boolean getOrderItemPriceChangeAllowedForTransfer(UUID areaId)
	{
		return getBoolean("OrderItemPriceChangeAllowedForTransfer", areaId);
	}

	public static boolean getOrderItemPriceChangeAllowedForDirect(UUID areaId)
	{
		return getBoolean("OrderItemPriceChangeAllowedForDirect", areaId);
	}

	public static UUID getDefaultOrderingPackageUnitIdForTransfer(UUID areaId)
	{
		return getGuid("DefaultOrderingPackageUnitForTransfer", areaId);
	}

	public static UUID getDefaultOrderingPackageUnitIdForDirect(UUID areaId)
	{
		return getGuid("DefaultOrderingPackageUnitForDirect", areaId);
	}

	public static UUID getMinSaleUnitIdForTransferOrder(UUID areaId)
	{
		return getGuid("MinSaleUnitForTransferOrder", areaId);
	}

	public static UUID getMinSaleUnitIdForDirectOrder(UUID areaId)
	{
		return getGuid("MinSaleUnitForDirectOrder", areaId);
	}

	public static UUID getOrderInfoTypeIdForOrderCopy(UUID areaId)
	{
		return getGuid("OrderInfoTypeForOrderCopy", areaId);
	}

	/**
	 * True for a non-zero decimal or the string "true" / "1"; false when not set.
	 */
	private static boolean getBoolean(String code, UUID areaId)
	{
		OrgUnitSetting setting = find(code, areaId);
		if (setting == null)
			return false;
		if (setting.getValueDecimal() != null)
			return !setting.getValueDecimal().isZero();
		// A decimal value takes precedence: a decimal 0 gives false whatever the string holds.
		// Strings count as true only for "true" in any case or exactly "1".
		return "true".equalsIgnoreCase(setting.getValueString()) || "1".equals(setting.getValueString());
	}

	private static UUID getGuid(String code, UUID areaId)
	{
		OrgUnitSetting setting = find(code, areaId);
		// Null both when no setting matches and when the winning setting has no GUID;
		// OrderInfoTypeIdForOrderCopy treats null as not configured and falls back.
		return setting == null ? null : setting.getValueGuid();
	}

	private static OrgUnitSetting find(String code, UUID areaId)
	{
		cz.solmetro.amber.Application app = SfaApp.getInstance();
		// The type is matched by a subquery over OrgUnitSettingType ids with this code, and the
		// scope by a subquery over set ids that hold the area; a null area leaves null in the
		// clause array in place of the scope filter.
		List<OrgUnitSetting> settings = app.getDao(OrgUnitSetting.class).getByFilter(new IClause[] {
				new EqualFilter("state", EntityState.Active),
				new SubQueryFilter<>("setting_type_id", app.getDao(OrgUnitSettingType.class).getDbDao(), "id", new EqualFilter("code", code)),
				areaId == null ? null : new SubQueryFilter<>("org_unit_scope_id", app.getDao(OrgUnitSetMember.class).getDbDao(), "entity_set_id",
						new EqualFilter("org_unit_id", areaId)),
				new RawSortingClause("priority")
		});
		// Several matching rows do not fail; only the first after sorting counts.
		return settings.isEmpty() ? null : settings.get(0);
	}
}
