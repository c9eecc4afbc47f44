/*
 * Builds the item editor of one business case as a guide with two panes: Master holds the filtered
 * SKU list and its filter tab, and Detail holds the item of the selected SKU. Navigation state
 * (selected SKU, detail state, current pane, filter) lives in suitcase items, and loaded data
 * lives in bag items. Controls observe these values and reload when they change. A row tap stores
 * the selection and switches to Detail. A filter change replaces the list content and reloads it,
 * and a new selection replaces the item content. OnLoaded lines up the stored selection with each
 * newly loaded list.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.BasicFilterSelectionEditControl;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.HierarchySelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.MultiSelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.StandardHeadingControl;
import cz.solmetro.amber.ui.base.controls.common.TabControl;
import cz.solmetro.amber.ui.base.controls.common.TextEditControl;
import cz.solmetro.sfa.entities.BusinessCaseItem;


import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.Suitcase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.GuideControl;
import cz.solmetro.amber.ui.base.controls.common.OneOfManyControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.TextValueControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.Serializable;
import java.util.UUID;

/**
 * Adding and editing the items of one business case: the SKU list (master) and the item of the
 * selected SKU (detail). After each load of the list the selected SKU is found again; with none
 * selected, the action from the chest (OnLoadedActionChestSource) runs.
 */
public final class BusinessCaseItemEditFeature extends FeatureWrap {

	/**
	 * The action run after the SKU list has loaded while no SKU is selected.
	 */
	public interface OnLoadedActionChestSource extends Function<Context, Procedure<BusinessCaseItemEditFeatureParams>> {
	}

	/**
	 * The selected SKU and its row; position -1 with a null id means nothing is selected.
	 */
	public static final class SelectedItem implements Serializable {
		/**
		 * Row of the selected SKU in the loaded list. The row tap fills it from the tapped row,
		 * and OnLoaded corrects it after a reload.
		 */
		private final int position;
		private final UUID skuId;

		public SelectedItem(int position, UUID skuId) {
			this.position = position;
			this.skuId = skuId;
		}

		public SelectedItem() {
			this(-1, null);
		}

		public int position() {
			return position;
		}

		public UUID skuId() {
			return skuId;
		}
	}

	/**
	 * Markers: only the class matters, it keys the guide's controls.
	 */
	public interface CurrentGuideItem extends Serializable {
		/**
		 * GuideControl shows the control mapped to the class of the current value. onBackPressed
		 * switches from Detail to Master.
		 */
		final class Master implements CurrentGuideItem {}
		final class Detail implements CurrentGuideItem {}
	}

	/**
	 * Chooses what the Detail pane shows. None shows the prompt to select an SKU, and Item shows
	 * the loading item detail of the selected SKU.
	 */
	public interface CurrentDetailItem extends Serializable {
		final class None implements CurrentDetailItem {}
		final class Item implements CurrentDetailItem {}
	}

	private final Value<ControlActivityBase> activity;
	/**
	 * Kept only for onBackPressed. It is the same suitcase item the layout observes, so a put here
	 * switches the shown pane.
	 */
	private final SuitcaseItem<CurrentGuideItem> currentGuideItem;

	/**
	 * The suppliers give the starting values. With an SKU id X they yield SelectedItem(-1, X),
	 * Item and Detail. With none they yield SelectedItem(-1, null), None and Master.
	 */
	public BusinessCaseItemEditFeature(Value<ControlActivityBase> activity, Value<Suitcase> suitcase, Value<Bag> bag, Value<UUID> businessCaseId, Value<UUID> skuId) {
		this(activity, bag, businessCaseId,
				// An SKU given by the caller opens its item at once; its row is found after the list loads.
				new SuitcaseItem<>(suitcase, SelectedItem.class, () -> new SelectedItem(-1, skuId.value())),
				new SuitcaseItem<>(suitcase, CurrentDetailItem.class, () -> skuId.value() == null ? new CurrentDetailItem.None() : new CurrentDetailItem.Item()),
				new SuitcaseItem<>(suitcase, CurrentGuideItem.class, () -> skuId.value() == null ? new CurrentGuideItem.Master() : new CurrentGuideItem.Detail()),
				new SuitcaseItem<>(suitcase, BusinessCaseItemCustomFilter.class, BusinessCaseItemCustomFilter::new));
	}

	private BusinessCaseItemEditFeature(Value<ControlActivityBase> activity, Value<Bag> bag, Value<UUID> businessCaseId,
										SuitcaseItem<SelectedItem> selectedItem, SuitcaseItem<CurrentDetailItem> currentDetailItem,
										SuitcaseItem<CurrentGuideItem> currentGuideItem, SuitcaseItem<BusinessCaseItemCustomFilter> filter) {
		// The whole control tree is built once, here. Context and data are reached through Values,
		// so they are read only when the controls run.
		super(new LayoutFeature(activity::value, layout(activity, bag, businessCaseId, selectedItem, currentDetailItem, currentGuideItem, filter)));
		this.activity = activity;
		this.currentGuideItem = currentGuideItem;
	}

	/**
	 * On a phone showing the item, back returns to the list; otherwise the activity handles it.
	 */
	@Override
	public boolean onBackPressed() throws Exception {
		// Example: a phone (large_layout false) showing Detail puts Master and returns true, so
		// the activity stays open. On a large layout, or already on Master, the call goes on to
		// super.
		if (currentGuideItem.value() instanceof CurrentGuideItem.Detail && !activity.value().getResources().getBoolean(R.bool.large_layout)) {
			currentGuideItem.put(new CurrentGuideItem.Master());
			return true;
		}
		return super.onBackPressed();
	}

	private static Control layout(Value<ControlActivityBase> activity, Value<Bag> bag, Value<UUID> businessCaseId,
								  SuitcaseItem<SelectedItem> selectedItem, SuitcaseItem<CurrentDetailItem> currentDetailItem,
								  SuitcaseItem<CurrentGuideItem> currentGuideItem, SuitcaseItem<BusinessCaseItemCustomFilter> filter) {
		Value<Context> context = activity::value;
		// Each bag item has a fixed key and a supplier for its first content. The list content is
		// built from the business case id and the filter value current at that moment.
		BagItem<BusinessCaseItemEditSkuListContent> listData = new BagItem<>(bag, () -> "BusinessCaseItemEditSkuListContent", BusinessCaseItemEditSkuListContent.class,
				() -> new BusinessCaseItemEditSkuListContent(businessCaseId.value(), filter.value()));
		BagItem<BusinessCaseItemEditFilterContent> filterData = new BagItem<>(bag, () -> "BusinessCaseItemEditFilterContent", BusinessCaseItemEditFilterContent.class,
				BusinessCaseItemEditFilterContent::new);
		// Uses the SKU selected when the content is first created. Later selections are handled by
		// the detail's watchdog, which puts new content.
		BagItem<BusinessCaseItemEditItemDetailContent> itemData = new BagItem<>(bag, () -> "BusinessCaseItemEditItemDetailContent", BusinessCaseItemEditItemDetailContent.class,
				() -> new BusinessCaseItemEditItemDetailContent(businessCaseId.value(), selectedItem.value().skuId()));
		// Shares the very suitcase items the layout observes with the chest action, so the
		// action's puts move the screen.
		BusinessCaseItemEditFeatureParams params = new BusinessCaseItemEditFeatureParams(listData, selectedItem, currentDetailItem, currentGuideItem);
		// Every filter edit first changes the field, then announces. The list's observer then puts
		// fresh list content for the new filter, and the filter tab refreshes.
		Procedure<Void> filterChanged = v -> filter.announce();
		return new AppBarControl(context, R.string.business_case_items,
				new GuideControl(context,
						target -> currentGuideItem.observe(v -> target.announce(), false),
						() -> currentGuideItem.value().getClass(),
						new MapOf<>(
								new MapEntry<>(CurrentGuideItem.Master.class,
										new TabControl(context, new IterableOf<>(
												new StandardHeadingControl(new ResourceText(context, R.string.items),
														new ProgressControl(context, bag, () -> "8a0f4e52-32c5-4bde-9d1c-2a4c8e0b6f11", listData,
																target -> {
																	// a new filter gives new content, then the reload
																	filter.observe(v -> { listData.put(new BusinessCaseItemEditSkuListContent(businessCaseId.value(), filter.value())); target.announce(); }, false);
																	// item saves change the amounts shown in the rows
																	BusinessCaseEditFeature.onSave(context, BusinessCaseItem.class).watch(target);
																},
																new OnLoaded(context, listData, selectedItem, params,
																		new WatchdogControl(
																				new BusinessCaseItemEditSkuListContent.Control(context,
																						() -> selectedItem.value().position(),
																						p -> {
																							// Reads the SkuId column of the tapped row. Example:
																							// a tap on row 3 holding SKU X stores
																							// SelectedItem(3, X), then shows the item pane with
																							// its Item content.
																							selectedItem.put(new SelectedItem(p.position(), UUID.fromString(p.cursor().getString(p.cursor().getColumnIndex("SkuId")))));
																							currentDetailItem.put(new CurrentDetailItem.Item());
																							currentGuideItem.put(new CurrentGuideItem.Detail());
																						},
																						listData),
																				target -> selectedItem.observe(v -> target.announce(), false))))),
												new StandardHeadingControl(new ResourceText(context, R.string.filter),
														new ProgressControl(context, bag, () -> "1f0d7c3e-5b86-4a8e-a3a4-7d2f61c9e0b4", filterData,
																new WatchdogControl(
																		new DetailsControl(context,
																				new SegmentControl(context,
																						new EditableFieldsControl(context,
																								new StandardField(context, R.string.name,
																										new TextEditControl(context, () -> filter.value().name().value(), p -> { filter.value().name().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.code,
																										new TextEditControl(context, () -> filter.value().code().value(), p -> { filter.value().code().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.sku_hierarchy,
																										new HierarchySelectEditControl(context, () -> filterData.value().hierarchies(), () -> filter.value().hierarchyId().value(), p -> { filter.value().hierarchyId().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.sku_category,
																										new HierarchySelectEditControl(context, () -> filterData.value().categories(), () -> filter.value().categoryId().value(), p -> { filter.value().categoryId().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.sku_brand,
																										new HierarchySelectEditControl(context, () -> filterData.value().brands(), () -> filter.value().brandId().value(), p -> { filter.value().brandId().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.sku_tags,
																										new MultiSelectEditControl(context, () -> filterData.value().tags(), () -> filter.value().tagIds().value(), p -> { filter.value().tagIds().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.sku_price,
																										new SelectEditControl(context, () -> filterData.value().prices(), () -> filter.value().priceId().value(), p -> { filter.value().priceId().change(p); filterChanged.execute(null); })),
																								new StandardField(context, R.string.business_case_item_included,
																										new BasicFilterSelectionEditControl(context,
																												() -> new MapOf<>(
																														new MapEntry<>(-1, new ResourceText(context, R.string.filter_all)),
																														new MapEntry<>(0, new ResourceText(context, R.string.business_case_item_not_included)),
																														new MapEntry<>(1, new ResourceText(context, R.string.business_case_item_included))),
																												() -> filter.value().included().value(),
																												p -> { filter.value().included().change(p); filterChanged.execute(null); }))))),
																		target -> filter.observe(v -> target.announce(), false))))))),
								new MapEntry<>(CurrentGuideItem.Detail.class,
										new OneOfManyControl(context,
												target -> currentDetailItem.observe(v -> target.announce(), false),
												() -> currentDetailItem.value().getClass(),
												new MapOf<>(
														new MapEntry<>(CurrentDetailItem.None.class,
																new TextValueControl(context, new ResourceText(context, R.string.business_case_item_select_sku))),
														new MapEntry<>(CurrentDetailItem.Item.class,
																new ProgressControl(context, bag, () -> "c3b9e1a7-64d2-4f0e-9a55-0e8d3b7f2c61", itemData,
																		new Watchdog() {
																			// SKU whose item is currently loaded. watch starts
																			// it from the selection at that moment, so no reload
																			// runs for the SKU the content was first built with.
																			private UUID shown;

																			@Override
																			public void watch(Target target) throws Exception {
																				shown = selectedItem.value().skuId();
																				// another SKU: the pending edits of the shown item are saved, then the new item loads
																				selectedItem.observe(v -> {
																					UUID skuId = selectedItem.value().skuId();
																					// Null (nothing selected) or the same SKU leaves the
																					// item as it is. Example: OnLoaded moving SKU X from
																					// row 4 to row 1 changes only the position, and the
																					// item does not reload.
																					if (skuId != null && !skuId.equals(shown)) {
																						shown = skuId;
																						// The old content's clear runs before the new
																						// content for skuId takes its place in the bag, then
																						// the announce reloads it.
																						itemData.value().clear();
																						itemData.put(new BusinessCaseItemEditItemDetailContent(businessCaseId.value(), skuId));
																						target.announce();
																					}
																				}, false);
																			}
																		},
																		new BusinessCaseItemEditItemDetailContent.Control(context, itemData)))))))));
	}

	/**
	 * Runs once per loaded cursor: finds the selected SKU's row again, or, with no SKU selected,
	 * runs the action from the chest.
	 */
	private static final class OnLoaded extends ControlWrap {
		private final Value<Context> context;
		private final BagItem<BusinessCaseItemEditSkuListContent> listData;
		private final SuitcaseItem<SelectedItem> selectedItem;
		private final BusinessCaseItemEditFeatureParams params;
		/**
		 * Data object handled by the last run. It is compared by reference, so each newly loaded
		 * data is handled once.
		 */
		private Object loaded;

		OnLoaded(Value<Context> context, BagItem<BusinessCaseItemEditSkuListContent> listData, SuitcaseItem<SelectedItem> selectedItem,
				 BusinessCaseItemEditFeatureParams params, Control origin) {
			super(origin);
			this.context = context;
			this.listData = listData;
			this.selectedItem = selectedItem;
			this.params = params;
		}

		@Override
		public void update() throws Exception {
			// The wrapped list updates first, whatever happens below.
			super.update();
			BusinessCaseItemEditSkuListContent content = listData.value();
			// Later updates on the same data return here, including the update set off by the put
			// below through the selection watchdog.
			if (loaded == content.data()) {
				return;
			}
			loaded = content.data();
			UUID skuId = selectedItem.value().skuId();
			if (skuId != null) {
				// After a filter change the selected SKU can sit on another row. Example: X on row
				// 4 moves to row 1, so SelectedItem(1, X) is put. An equal position puts nothing
				// and so announces nothing.
				int position = content.positionBySkuId(skuId);
				if (position != selectedItem.value().position()) {
					selectedItem.put(new SelectedItem(position, skuId));
				}
			} else {
				// Without a registered source nothing runs. A source gets the context and may
				// change the selection or panes through params.
				OnLoadedActionChestSource source = SfaApp.getInstance().get(OnLoadedActionChestSource.class);
				if (source != null) {
					source.apply(context.value()).execute(params);
				}
			}
		}
	}
}
