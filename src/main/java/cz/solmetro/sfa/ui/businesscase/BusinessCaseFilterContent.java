package cz.solmetro.sfa.ui.businesscase;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter value with its default. An empty list of ids counts as no value, as the queries drop
 * the condition for it.
 */
final class BusinessCaseFilterContent<T> implements BusinessCaseFilterValue<T> {
	private final T defaultValue;
	private T value;

	public BusinessCaseFilterContent(T defaultValue, T value) {
		this.defaultValue = defaultValue;
		this.value = value;
	}

	@Override
	public T value() {
		return value;
	}

	@Override
	public void change(T value) {
		this.value = value;
	}

	@Override
	public boolean isChanged() {
		if (defaultValue instanceof Iterable || value instanceof Iterable) {
			return !items(defaultValue).equals(items(value));
		}
		return defaultValue == null ? value != null : !defaultValue.equals(value);
	}

	private static List<Object> items(Object iterable) {
		List<Object> items = new ArrayList<>();
		if (iterable != null) {
			for (Object item : (Iterable<?>) iterable) {
				items.add(item);
			}
		}
		return items;
	}
}
