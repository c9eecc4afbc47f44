/*
 * Holds the SKU list filter of the item edit screen as eight separately changeable values. Each
 * value starts equal to its default. Callers read and change a value through its accessor.
 * isChanged reports whether any value now differs from its default.
 */
package cz.solmetro.sfa.ui.businesscase;

import java.io.Serializable;
import java.util.UUID;

/**
 * Filter state for the SKU list of the item edit screen. Included: -1 all SKUs, 0 those without an
 * active item in the case, 1 those with one.
 */
final class BusinessCaseItemCustomFilter implements Serializable {
	/**
	 * Text values default to empty strings, so setting one back to "" counts as unchanged.
	 */
	private final BusinessCaseFilterValue<String> name = new BusinessCaseFilterContent<>("", "");
	private final BusinessCaseFilterValue<String> code = new BusinessCaseFilterContent<>("", "");
	private final BusinessCaseFilterValue<UUID> hierarchyId = new BusinessCaseFilterContent<>(null, null);
	private final BusinessCaseFilterValue<UUID> categoryId = new BusinessCaseFilterContent<>(null, null);
	private final BusinessCaseFilterValue<UUID> brandId = new BusinessCaseFilterContent<>(null, null);
	/**
	 * BusinessCaseFilterContent compares iterables element by element in order, so null and an
	 * empty list both count as no tags.
	 */
	private final BusinessCaseFilterValue<Iterable<UUID>> tagIds = new BusinessCaseFilterContent<>(null, null);
	private final BusinessCaseFilterValue<UUID> priceId = new BusinessCaseFilterContent<>(null, null);
	/**
	 * Defaults to -1, so changing it to 0 or 1 makes isChanged return true.
	 */
	private final BusinessCaseFilterValue<Integer> included = new BusinessCaseFilterContent<>(-1, -1);

	/**
	 * Stops at the first changed value, in field order.
	 */
	public boolean isChanged() throws Exception {
		return name.isChanged() || code.isChanged() || hierarchyId.isChanged() || categoryId.isChanged()
				|| brandId.isChanged() || tagIds.isChanged() || priceId.isChanged() || included.isChanged();
	}

	public BusinessCaseFilterValue<String> name() {
		return name;
	}

	public BusinessCaseFilterValue<String> code() {
		return code;
	}

	public BusinessCaseFilterValue<UUID> hierarchyId() {
		return hierarchyId;
	}

	public BusinessCaseFilterValue<UUID> categoryId() {
		return categoryId;
	}

	public BusinessCaseFilterValue<UUID> brandId() {
		return brandId;
	}

	public BusinessCaseFilterValue<Iterable<UUID>> tagIds() {
		return tagIds;
	}

	public BusinessCaseFilterValue<UUID> priceId() {
		return priceId;
	}

	public BusinessCaseFilterValue<Integer> included() {
		return included;
	}
}
