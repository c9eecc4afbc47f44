package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.entities.SfaDate;

/**
 * A request of a target (a task) at a customer, as the customer's target list shows it.
 */
public interface ITargetRequest {
	String getName();

	IContextNameProvider getCategoryType();

	SfaDate getRequestedDate();

	String getTargetValue();

	String getComment();

	TaskType getTargetTaskType();

	/**
	 * The colour as a "#rrggbb" string.
	 */
	String getColor();

	/**
	 * The kind of task, shown by its icon.
	 */
	interface TaskType {
		int getIconResId();
	}
}
