/*
 * Seeds the rows every business-case test shares and provides helpers that wait for loads and find
 * views. The constructor writes the yellow division, an area under it, a user for the current
 * login, one case type, an in-progress phase, a won phase and a customer in the area. businessCase
 * then builds complete cases on those rows. idle, find and field are static, so tests call them
 * with any activity's or dialog's views.
 */
package cz.solmetro.sfa.ui.businesscase;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.automax.BusinessCaseContractType;

import java.util.Date;
import java.util.UUID;

/**
 * Rows as the sync stores them: the current user in an area of the yellow division, a type,
 * phases, a customer of that area; and helpers to let the screens load.
 */
final class BusinessCaseFixture {
    final OrgUnit area;
    final User user;
    final BusinessCaseType type;
    final BusinessCasePhase inProgress;
    final BusinessCasePhase won;
    final Customer customer;

    BusinessCaseFixture() throws Exception {
        // A day cached by an earlier test is bound to that test's database.
        UserDayInfoProxy.clear();
        // The username equals the LoginName of the user written below, which ties that user to the
        // current login. The area is also flagged IsForCurrentUser.
        SfaPreferences.setUsername("agent");
        row(OrgUnit.class, "{Id:'" + CatalogContainer.AutomaxOrgUnit.YELLOW + "',Name:'Yellow',HierarchyIndex:12,HierarchyPath:'/12/',State:'A'}");
        // HierarchyPath /12/40/ places the area under the yellow division, whose path is /12/.
        area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Area',HierarchyIndex:40,HierarchyPath:'/12/40/',IsForCurrentUser:true,State:'A'}");
        user = row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',FirstName:'Jan',LastName:'Novak',PrimaryAreaId:'" + area.getId() + "',State:'A'}");
        type = row(BusinessCaseType.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sale',State:'A'}");
        // Both phases belong to the area: position 1 with probability 40 and position 2 with
        // probability 100. Tests reach them as inProgress and won.
        inProgress = row(BusinessCasePhase.class, "{Id:'" + UUID.randomUUID() + "',Name:'Offer',PhaseType:'P',Probability:'40',Color:'#2196F3',OrgUnitId:'" + area.getId() + "',Position:1,State:'A'}");
        won = row(BusinessCasePhase.class, "{Id:'" + UUID.randomUUID() + "',Name:'Won',PhaseType:'W',Probability:'100',Color:'#4CAF50',OrgUnitId:'" + area.getId() + "',Position:2,State:'A'}");
        customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',RelationId:'" + CatalogContainer.AutomaxCustomerRelation.CUSTOMER + "',AreaId:'" + area.getId() + "',AddressStreet:'Main',AddressHouseNumber:'7',AddressCity:'Brno'}");
    }

    /**
     * Saves an active case in the in-progress phase with probability 40, matching that phase, for
     * the fixture's customer, area, user and type. Text fields are empty strings, amounts are
     * zero, and revenue runs from today to today. Callers change fields and save again, as the
     * section and phase tests do.
     */
    BusinessCase businessCase(String name, SfaDate expectedClosingDate) {
        BusinessCase bc = new BusinessCase();
        bc.setCode("");
        bc.setName(name);
        bc.setDescription("");
        bc.setState(EntityState.Active);
        bc.setCurrentPhaseId(inProgress.getId());
        bc.setProbability(new SfaDecimal("40"));
        bc.setRevenueFromDate(SfaDate.getToday());
        bc.setRevenueToDate(SfaDate.getToday());
        bc.setNominalRevenue(SfaDecimal.ZERO);
        bc.setWeightedRevenue(SfaDecimal.ZERO);
        bc.setCustomerId(customer.getId());
        bc.setOrgUnitId(area.getId());
        bc.setCreatedById(user.getId());
        bc.setCreatedDatetime(new Date());
        bc.setUpdatedDatetime(new Date());
        bc.setExpectedClosingDate(expectedClosingDate);
        bc.setTypeId(type.getId());
        bc.setTotalSalesAmount(SfaDecimal.ZERO);
        bc.setLocation("");
        bc.setErpOrderNumber("");
        bc.setContractType(BusinessCaseContractType.NOT_SET);
        bc.setBuildingPlot("");
        bc.save();
        return bc;
    }

    /**
     * Loads run on a background thread and post their end to the main thread.
     */
    static void idle() throws InterruptedException {
        // Runs 25 rounds of a 20 ms sleep followed by a main-looper idle, about half a second in
        // all, so results posted late still run. Work that takes longer than that is not waited
        // for.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The edit field of the caption (the view after it).
     */
    static EditText field(View root, String caption) {
        // The caption's label is matched by exact text. If the label is the last child of its
        // parent, getChildAt returns null and find then returns null.
        TextView label = find(root, TextView.class, caption);
        ViewGroup parent = (ViewGroup) label.getParent();
        // The edit field may sit inside the following sibling, so find searches that sibling's
        // whole subtree.
        return find(parent.getChildAt(parent.indexOfChild(label) + 1), EditText.class, null);
    }

    /**
     * Depth-first search for the first view of the type that is visible, shown on screen and, when
     * text is given, has exactly that text; a null text accepts any text. When text is given the
     * view is cast to TextView, so the type must be a TextView kind. A matching parent wins over
     * its children, children are visited in index order, and no match gives null.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE && view.isShown()
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
