/*
 * Carries the loaded SKU list and the three navigation values of the item editor to the action run
 * after the list loads. Getters return the same instances the editor observes, so a put made
 * through them changes the screen at once.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;

/**
 * What an action run after the SKU list of the item edit screen has loaded may read and change:
 * the loaded list content and the navigation state.
 */
public final class BusinessCaseItemEditFeatureParams {
	/**
	 * Typed only as ControlContent, so an action reaches the list content through that interface
	 * alone.
	 */
	private final Value<? extends ControlContent> listData;
	/**
	 * Example: putting SelectedItem(0, X), then CurrentDetailItem.Item and CurrentGuideItem.Detail
	 * opens the item of X, just as a tap on row 0 does.
	 */
	private final SuitcaseItem<BusinessCaseItemEditFeature.SelectedItem> selectedItem;
	private final SuitcaseItem<BusinessCaseItemEditFeature.CurrentDetailItem> currentDetailItem;
	private final SuitcaseItem<BusinessCaseItemEditFeature.CurrentGuideItem> currentGuideItem;

	public BusinessCaseItemEditFeatureParams(Value<? extends ControlContent> listData,
											 SuitcaseItem<BusinessCaseItemEditFeature.SelectedItem> selectedItem,
											 SuitcaseItem<BusinessCaseItemEditFeature.CurrentDetailItem> currentDetailItem,
											 SuitcaseItem<BusinessCaseItemEditFeature.CurrentGuideItem> currentGuideItem) {
		this.listData = listData;
		this.selectedItem = selectedItem;
		this.currentDetailItem = currentDetailItem;
		this.currentGuideItem = currentGuideItem;
	}

	public Value<? extends ControlContent> listData() {
		return listData;
	}

	public SuitcaseItem<BusinessCaseItemEditFeature.SelectedItem> selectedItem() {
		return selectedItem;
	}

	public SuitcaseItem<BusinessCaseItemEditFeature.CurrentDetailItem> currentDetailItem() {
		return currentDetailItem;
	}

	public SuitcaseItem<BusinessCaseItemEditFeature.CurrentGuideItem> currentGuideItem() {
		return currentGuideItem;
	}
}
