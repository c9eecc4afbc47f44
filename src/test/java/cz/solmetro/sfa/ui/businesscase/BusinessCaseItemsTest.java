/*
 * Checks the item editor against the yellow division's SKUs. With the fixture's user in an area
 * under that division, the editor opens on a case and preselects the first SKU of the category
 * seeded here. The test then types a monthly amount and ends the activity's lifecycle. Finally it
 * reads the saved item and the reloaded case to check that the revenues were rolled up.
 */
package cz.solmetro.sfa.ui.businesscase;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.limigo_automaxoil.LimigoApp;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.filters.BusinessCaseItemFilter;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * In the yellow division the item screen preselects the first SKU of the division's category
 * (SelectFirstItemInList, put in the chest by LimigoApp); an amount typed into the item is saved
 * and rolled into the case.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCaseItemsTest {

    private static final String SKU_TYPE = "b9df1306-6533-4f26-8b31-b51028eb16dd";

    @Test
    public void yellowDivisionPreselectsTheFirstSkuAndTheItemRollsIntoTheCase() throws Exception {
        // The preselection rule is expected only under this application class, so the test first
        // asserts that the runtime application is that class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LimigoApp);
        BusinessCaseFixture data = new BusinessCaseFixture();
        // The category's fixed ID is shared by two SKUs. The third SKU has no category and a name
        // that sorts before both, so picking it would show that the category limit was not
        // applied.
        row(SkuCategory.class, "{Id:'9f878298-be2a-489c-b3ef-75351b43dae1',Name:'Yellow',HierarchyIndex:7,HierarchyPath:'/7/',State:'A'}");
        UUID oil = UUID.randomUUID();
        row(Sku.class, "{Id:'" + oil + "',Code:'A1',Name:'Alfa oil',CitCategory:'',TypeId:'" + SKU_TYPE + "',CategoryId:'9f878298-be2a-489c-b3ef-75351b43dae1',PricePerBasicUnit:'12.50',State:'A'}");
        row(Sku.class, "{Id:'" + UUID.randomUUID() + "',Code:'B1',Name:'Beta oil',CitCategory:'',TypeId:'" + SKU_TYPE + "',CategoryId:'9f878298-be2a-489c-b3ef-75351b43dae1',PricePerBasicUnit:'9',State:'A'}");
        row(Sku.class, "{Id:'" + UUID.randomUUID() + "',Code:'C1',Name:'Aaa other category',CitCategory:'',TypeId:'" + SKU_TYPE + "',State:'A'}");
        BusinessCase bc = data.businessCase("Fleet", SfaDate.getToday());

        ActivityController<BusinessCaseItemEditActivity> controller = Robolectric.buildActivity(BusinessCaseItemEditActivity.class,
                new BusinessCaseItemEditActivity.ActivityIntent(RuntimeEnvironment.getApplication(), bc.getId()).asIntent()).setup();
        BusinessCaseFixture.idle();
        // Reads the SelectedItem kept in the activity's suitcase. The category's first SKU is
        // expected at list position 0.
        BusinessCaseItemEditFeature.SelectedItem selected = controller.get().suitcase().value(BusinessCaseItemEditFeature.SelectedItem.class, BusinessCaseItemEditFeature.SelectedItem::new);
        assertEquals(oil, selected.skuId());
        assertEquals(0, selected.position());

        View root = controller.get().getWindow().getDecorView();
        // Typing 40 into the field after the monthly amount caption is the only input. Pause, stop
        // and destroy then run the lifecycle, after which one active item of the case is stored.
        BusinessCaseFixture.field(root, controller.get().getString(R.string.monthly_sales_amount)).setText("40");
        controller.pause().stop().destroy();

        BusinessCaseItemFilter filter = new BusinessCaseItemFilter();
        filter.businessCaseId = bc.getId();
        filter.state = EntityState.Active;
        List<BusinessCaseItem> items = SfaApp.getInstance().getDao(BusinessCaseItem.class).getByFilter(filter);
        assertEquals(1, items.size());
        assertEquals(40, items.get(0).getMonthlySalesAmount());
        // 500 equals the preselected SKU's price of 12.50 times the 40 typed. The case's weighted
        // 200 is 40 percent of 500, the probability the fixture gave the case.
        assertEquals(new SfaDecimal("500"), items.get(0).getNominalRevenue());
        SfaApp.getInstance().getDao(BusinessCase.class).clearCache();
        BusinessCase saved = SfaApp.getInstance().getDao(BusinessCase.class).load(bc.getId());
        assertEquals(new SfaDecimal("500"), saved.getNominalRevenue());
        assertEquals(new SfaDecimal("200"), saved.getWeightedRevenue());
    }
}
