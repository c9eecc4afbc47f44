/*
 * Builds the edit screen of one business case as an AppBarControl holding a TabControl with five
 * headed sections: header, items, documents, activities and phase changes. The header, items and
 * phases contents are bag items under fixed keys. Each of them is wrapped in a ProgressControl
 * whose onSave watchdog reloads it when an entity of the matching type is saved. The documents and
 * activities sections get idle watchdogs. Opening or adding items depends on
 * IsBusinessCaseEditable for the case, checked each time. Other screens also use onSave, which
 * ties its receiver to the context's lifecycle when the context has one.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.StandardHeadingControl;
import cz.solmetro.amber.ui.base.controls.common.TabControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;

import java.util.UUID;

/**
 * The edit screen of one business case: header (with the basic, phase and blue-division dialogs
 * and the expected closing date), items, documents, activities and phase changes, each reloaded
 * when its entities are saved.
 */
final class BusinessCaseEditFeature extends FeatureWrap {

	/**
	 * layout runs once here, but the Values it receives are only captured in lambdas and read when
	 * the controls need them.
	 */
	public BusinessCaseEditFeature(Value<AppCompatActivity> activity, Value<Bag> bag, Value<UUID> businessCaseId) {
		super(new LayoutFeature(activity::value, layout(activity, bag, businessCaseId)));
	}

	private static AppBarControl layout(Value<AppCompatActivity> activity, Value<Bag> bag, Value<UUID> businessCaseId) {
		// A method reference that adapts the activity Value into the Context Value most of the
		// controls take.
		Value<Context> context = activity::value;
		BagItem<BusinessCaseEditHeaderContent> header = new BagItem<>(bag, () -> "BusinessCaseEditHeaderContent", BusinessCaseEditHeaderContent.class,
				() -> new BusinessCaseEditHeaderContent(businessCaseId));
		BagItem<ItemsContent> items = new BagItem<>(bag, () -> "BusinessCaseEditFeature.ItemsContent", ItemsContent.class, () -> new ItemsContent(businessCaseId));
		BagItem<BusinessCaseEditPhasesContent> phases = new BagItem<>(bag, () -> "BusinessCaseEditPhasesContent", BusinessCaseEditPhasesContent.class,
				() -> new BusinessCaseEditPhasesContent(businessCaseId));
		return new AppBarControl(context, R.string.business_case,
				new TabControl(context, new IterableOf<>(
						new StandardHeadingControl(new ResourceText(context, R.string.header),
								new ProgressControl(context, bag, () -> "0b7f3c52-9e41-4d8a-b6c0-3f2e7a1d5c84", header, onSave(context, BusinessCase.class),
										new BusinessCaseEditHeaderContent.Control(activity, header))),
						new StandardHeadingControl(new ResourceText(context, R.string.items),
								new ProgressControl(context, bag, () -> "6c1e9a2f-4b7d-4e35-8a90-d2f5b3c7e618", items, onSave(context, BusinessCaseItem.class),
										new AddNewEntityControl(activity,
												new DataListControl(context, () -> items.value().data,
														() -> -1,
														p -> {
															// Checked on every click, so items of a case that is
															// no longer editable ignore clicks.
															if (new IsBusinessCaseEditable().apply(businessCaseId.value())) {
																// Opens the item editor for the clicked row's SKU,
																// parsed from the sku_id column. The add button
																// opens the same editor with only the case id.
																activity.value().startActivity(new BusinessCaseItemEditActivity.ActivityIntent(activity.value(), businessCaseId.value(),
																		UUID.fromString(p.cursor().getString(p.cursor().getColumnIndex("sku_id")))).asIntent());
															}
														},
														new StandardListItemControl<>(context,
																new DetailsListItemControl<Cursor>(
																		new MainRowListItemControl<>(c -> c.getString(c.getColumnIndex("sku_name")),
																				c -> Integer.toString(c.getInt(c.getColumnIndex("monthly_sales_amount")))),
																		new InfoRowListItemControl<>(c -> c.getString(c.getColumnIndex("sku_code")),
																				new Money<>(c -> new SfaDecimal(c.getString(c.getColumnIndex("nominal_revenue")))))))),
												new ControlState.EnabledHidden2(() -> new IsBusinessCaseEditable().apply(businessCaseId.value())),
												v -> activity.value().startActivity(new BusinessCaseItemEditActivity.ActivityIntent(activity.value(), businessCaseId.value()).asIntent())))),
						new StandardHeadingControl(new ResourceText(context, R.string.documents),
								new BusinessCaseEditDocumentsControl(activity::value, null, bag, businessCaseId, new Watchdog.Idle())),
						new StandardHeadingControl(new ResourceText(context, R.string.activities),
								new BusinessCaseEditActivitiesControl(activity::value, bag, businessCaseId, new Watchdog.Idle())),
						new StandardHeadingControl(new ResourceText(context, R.string.phase_changes),
								new ProgressControl(context, bag, () -> "a84d2e6b-1f93-4c57-9b0e-7e3c5d1f2a96", phases, onSave(context, BusinessCasePhaseChangeLog.class),
										new BusinessCaseEditPhasesContent.Control(context, phases))))));
	}

	/**
	 * The active items of the case in their order.
	 */
	private static final class ItemsContent implements ControlContent {
		private final Value<UUID> businessCaseId;
		/**
		 * A column-less empty cursor until the first load, so the items list has a cursor to read
		 * before then.
		 */
		private Cursor data = new MatrixCursor(new String[0]);

		ItemsContent(Value<UUID> businessCaseId) {
			this.businessCaseId = businessCaseId;
		}

		@Override
		public void load() throws Exception {
			// Returns only active items joined to their SKU, in position order with ties broken by
			// id. monthly_sales_amount feeds the main row's value, and nominal_revenue is parsed
			// as an SfaDecimal for the Money text.
			data = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
					"SELECT BCI.id AS item_id, S.id AS sku_id, S.name AS sku_name, S.code AS sku_code,\n" +
					"	BCI.monthly_sales_amount AS monthly_sales_amount, BCI.nominal_revenue AS nominal_revenue\n" +
					"FROM tblBusinessCaseItem BCI JOIN tblSku S ON S.id = BCI.sku_id\n" +
					"WHERE BCI.business_case_id = ? AND BCI.state = 'A'\n" +
					"ORDER BY BCI.position, BCI.id",
					new String[] {String.valueOf(businessCaseId.value())});
		}

		@Override
		public void clear() {
			// Closes the cursor from the most recent load.
			data.close();
		}
	}

	/**
	 * Announces whenever an entity of the type is saved.
	 */
	static Watchdog onSave(Value<Context> context, Class<?> type) {
		// Each time the returned watchdog is given a target, it registers a new local receiver for
		// saves of the type. That receiver announces to the target and logs any exception, so the
		// exception does not escape onReceive.
		return target -> {
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.value());
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					try {
						target.announce();
					} catch (Exception e) {
						LogMessage.logException(e);
					}
				}
			};
			// The filter comes from UnitOfWork.createSaveIntentFilter, so only save broadcasts for
			// this entity type reach the receiver.
			manager.registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(type));
			// When the context is a LifecycleOwner, as an AppCompatActivity is, its receiver is
			// unregistered on ON_DESTROY; one observer is added per registered receiver.
			if (context.value() instanceof LifecycleOwner) {
				((LifecycleOwner) context.value()).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
					if (event == Lifecycle.Event.ON_DESTROY) {
						manager.unregisterReceiver(receiver);
					}
				});
			}
		};
	}
}
