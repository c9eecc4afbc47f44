/*
 * Exercises the phase dialog on its own. open hosts it in a bare AppCompatActivity with the case
 * ID as its argument, and confirm presses OK and returns any error the dialog shows. The first
 * test shows that an invalid date keeps the case in its phase. The second takes a case to won: it
 * first fails for lack of items, then succeeds, and the test checks the case, its phase change
 * logs and that it can no longer be edited.
 */
package cz.solmetro.sfa.ui.businesscase;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.BusinessCasePhaseChangeLogFilter;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phase dialog checks the expected closing date and, for won, the items and the reason;
 * a valid change saves the case with the weighted revenue and writes the phase change log.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCasePhaseDialogTest {

    /**
     * The host activity is needed only for its fragment manager. The dialog's loads finish on the
     * main thread, so the looper is idled before the AlertDialog is returned.
     */
    private static AlertDialog open(BusinessCase bc) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BusinessCaseEditPhaseDialog dialog = new BusinessCaseEditPhaseDialog();
        dialog.setArguments(new BusinessCaseEditPhaseDialog.Args(bc.getId()).asBundle());
        dialog.show(host.getSupportFragmentManager(), "phase");
        BusinessCaseFixture.idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Returns the error label's text only while the dialog is still open and the label is visible.
     * Otherwise it returns null, which callers read as the change being accepted.
     */
    private static String confirm(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BusinessCaseFixture.idle();
        TextView error = dialog.findViewById(R.id.lblError);
        return dialog.isShowing() && error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void refusesAnExpectedClosingDateBeforeTheCreation() throws Exception {
        BusinessCaseFixture data = new BusinessCaseFixture();
        // The expected closing date is yesterday, while the fixture sets the creation time to now.
        BusinessCase bc = data.businessCase("Fleet", SfaDate.getToday().addDays(-1));

        String error = confirm(open(bc));

        assertEquals(SfaApp.getContext().getString(R.string.business_case_validation_expected_closing_date_error), error);
        // The cache is cleared so the reload reads the stored row and not the object the test
        // holds; the phase must still be the in-progress one.
        SfaApp.getInstance().getDao(BusinessCase.class).clearCache();
        assertEquals(data.inProgress.getId(), SfaApp.getInstance().getDao(BusinessCase.class).load(bc.getId()).getCurrentPhaseId());
    }

    @Test
    public void wonNeedsItemsThenClosesTheCaseAndLogsThePhase() throws Exception {
        BusinessCaseFixture data = new BusinessCaseFixture();
        AcquisitionResultReason price = row(AcquisitionResultReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Price',ReasonType:'S',State:'A'}");
        BusinessCase bc = data.businessCase("Fleet", SfaDate.getToday());
        // Nominal revenue of 1000 lets the weighted value after won be checked: at probability 100
        // it stays 1000.
        bc.setNominalRevenue(new SfaDecimal("1000"));
        bc.save();
        // The opening log entry in the in-progress phase, valid from today with a far-off end
        // date. The change to won is expected to end it today.
        BusinessCasePhaseChangeLog first = new BusinessCasePhaseChangeLog();
        first.setCode("");
        first.setBusinessCaseId(bc.getId());
        first.setPhaseId(data.inProgress.getId());
        first.setProbability(new SfaDecimal("40"));
        first.setValidFrom(SfaDate.getToday());
        first.setValidTo(new SfaDate(9999, 11, 31));
        first.setState(EntityState.Active);
        first.save();
        // The case counts as editable while it is open.
        assertTrue(new IsBusinessCaseEditable().apply(bc.getId()));

        AlertDialog dialog = open(bc);
        Spinner phase = dialog.findViewById(R.id.spPhase);
        // Position 1 of the phase spinner is expected to be the won phase. After idling, position
        // 1 of the reason spinner is expected to be the Price reason, the one asserted on the
        // saved case.
        phase.setSelection(1);
        BusinessCaseFixture.idle();
        ((Spinner) dialog.findViewById(R.id.spReason)).setSelection(1);
        // With no items the dialog refuses won with the items size error and stays open, so the
        // same dialog is confirmed again below.
        assertEquals(SfaApp.getContext().getString(R.string.business_case_validation_items_size_error), confirm(dialog));

        Sku sku = row(Sku.class, "{Id:'" + UUID.randomUUID() + "',Code:'A1',Name:'Alfa oil',CitCategory:'',State:'A'}");
        // One active item with nominal revenue 1000 lets the check pass, and confirm then returns
        // null.
        BusinessCaseItem item = new BusinessCaseItem();
        item.setBusinessCaseId(bc.getId());
        item.setSkuId(sku.getId());
        item.setState(EntityState.Active);
        item.setMonthlySalesAmount(10);
        item.setPosition(0);
        item.setPricePerBasicUnit(SfaDecimal.ZERO);
        item.setMonthlyRevenue(SfaDecimal.ZERO);
        item.setNominalRevenue(new SfaDecimal("1000"));
        item.setRevenueFromDate(SfaDate.getToday());
        item.setRevenueToDate(SfaDate.getToday());
        item.setUpdatedDatetime(new java.util.Date());
        item.save();
        assertEquals(null, confirm(dialog));

        SfaApp.getInstance().getDao(BusinessCase.class).clearCache();
        BusinessCase saved = SfaApp.getInstance().getDao(BusinessCase.class).load(bc.getId());
        // The saved case has the won phase, the chosen reason, a closing time, the won phase's
        // probability of 100 and a weighted revenue of 1000.
        assertEquals(data.won.getId(), saved.getCurrentPhaseId());
        assertEquals(price.getId(), saved.getResultReasonId());
        assertNotNull(saved.getClosedDatetime());
        assertEquals(new SfaDecimal("100"), saved.getProbability());
        assertEquals(new SfaDecimal("1000"), saved.getWeightedRevenue());
        BusinessCasePhaseChangeLogFilter filter = new BusinessCasePhaseChangeLogFilter();
        filter.businessCaseId = bc.getId();
        List<BusinessCasePhaseChangeLog> logs = SfaApp.getInstance().getDao(BusinessCasePhaseChangeLog.class).getByFilter(filter);
        // There are two log entries in this order: the first now ends today and the second holds
        // the won phase. A won case is no longer editable.
        assertEquals(2, logs.size());
        assertEquals(SfaDate.getToday(), logs.get(0).getValidTo());
        assertEquals(data.won.getId(), logs.get(1).getPhaseId());
        assertFalse(new IsBusinessCaseEditable().apply(bc.getId()));
    }
}
