/*
 * Preselects the first SKU row, but only when the yellow-division check is true and the loaded
 * list is not empty. It stores position 0 with that row's SkuId, then switches the detail and
 * guide views to the item detail. In every other case the parameters stay unchanged.
 */
package cz.solmetro.limigo_automaxoil.ui.businesscase;

import android.database.Cursor;

import cz.solmetro.amber.Procedure;
import cz.solmetro.sfa.entities.automax.IsYellowDivision;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditFeature;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditFeatureParams;
import cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditSkuListContent;

import java.util.UUID;

public class SelectFirstItemInList implements Procedure<BusinessCaseItemEditFeatureParams> {
    @Override
    public void execute(BusinessCaseItemEditFeatureParams parameter) throws Exception {
        if(new IsYellowDivision().value()){
            // The list data must be SKU list content; any other type throws ClassCastException.
            Cursor cursor = ((BusinessCaseItemEditSkuListContent) parameter.listData().value()).data();
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                // SkuId must hold a UUID string, otherwise UUID.fromString throws
                // IllegalArgumentException.
                parameter.selectedItem().put(new BusinessCaseItemEditFeature.SelectedItem(0, UUID.fromString(cursor.getString(cursor.getColumnIndex("SkuId")))));
                parameter.currentDetailItem().put(new BusinessCaseItemEditFeature.CurrentDetailItem.Item());
                parameter.currentGuideItem().put(new BusinessCaseItemEditFeature.CurrentGuideItem.Detail());
            }
        }
    }
}
