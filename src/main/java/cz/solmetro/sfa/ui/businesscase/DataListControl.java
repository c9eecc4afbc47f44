/*
 * Puts the framework's data list behind this package's class name, passing every argument
 * unchanged.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;

/**
 * The framework's data list over a query, under the name the business case screens use.
 */
final class DataListControl extends ControlWrap {
	DataListControl(Value<Context> context, Value<Bag> bag, Text key, Value<Integer> listId, Text query, Value<Integer> position,
					Procedure<cz.solmetro.amber.ui.base.controls.common.DataListControl.SelectedItem> select, ListItemControl<Cursor> item) {
		// Fully qualified, because the framework class has the same simple name as this class and
		// would otherwise resolve to it.
		super(new cz.solmetro.amber.ui.base.controls.common.DataListControl(context, bag, key, listId, query, position, select, item));
	}
}
