/*
 * Follows a visit through its life on the current user's day. setUp starts MainActivity, clears
 * the static day cache, registers the user "agent", and stores an unrelated unit, the user's area
 * Brno, the VISIT type, a scenario of that type and a customer in Brno. Tests get the day row
 * through UserDayInfoProxy and create ActivitySfa objects from it. They move them from planned to
 * started to realized directly, through FinishActivityRealization and through
 * RealizationActivityViewModel, then reload them from the DAO to check what was stored. Other
 * checks cover the activity's area, permission lookups, attachments by state, inefficiency and
 * acquisition results.
 */
package cz.solmetro.sfa.visits;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.PermissionAssignment;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.sync.items.steps.UploadDataStep;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.InefficiencyReason;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.AcquisitionResultReasonFilter;
import cz.solmetro.sfa.filters.UserDayInfoFilter;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.activity.FinishActivityRealization;
import cz.solmetro.sfa.ui.common.ActivityApproach;
import cz.solmetro.sfa.ui.common.RealizationActivityViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * From the app's start: a visit by scenario is planned on the user's day, its
 * realization starts and finishes (also through RealizationActivityViewModel), it is marked
 * inefficient and an acquisition gets its result.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitRealizationTest {
    /**
     * setUp fills these again before every test.
     */
    private Activity launcher;
    private OrgUnit area;
    private ActivityType visit;
    private Scenario scenario;
    private Customer customer;

    /**
     * Sets the login name in preferences and stores an active user with the same LoginName and a
     * new id on each call; the other visit tests reuse it for their agent.
     */
    static User currentUser() throws Exception {
        SfaPreferences.setUsername("agent");
        return row(User.class, "{Id:'" + UUID.randomUUID() + "',LoginName:'agent',Name:'Agent',State:'A'}");
    }

    @Before
    public void setUp() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The day cache is static and outlives each test's app and database.
        UserDayInfoProxy.clear();
        currentUser();
        // With this second unit present, the user's area has to come from Brno's IsForCurrentUser
        // flag rather than from being the only unit.
        row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Other',HierarchyIndex:3,HierarchyPath:'/3/',State:'A'}");
        area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Brno',HierarchyIndex:4,HierarchyPath:'/4/',IsForCurrentUser:true,State:'A'}");
        visit = row(ActivityType.class, "{Id:'" + CatalogContainer.ActivityTypes.VISIT + "',Name:'Visit',State:'A',Category:'B'}");
        scenario = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A',RelatedActivityTypeId:'" + visit.getId() + "'}");
        customer = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Alfa',State:'A',AreaId:'" + area.getId() + "'}");
    }

    /**
     * Counts every stored UserDayInfo row using a default filter.
     */
    private static long dayInfoRows() {
        return SfaApp.getInstance().getDao(UserDayInfo.class).getCountOf(new UserDayInfoFilter());
    }

    @Test
    public void visitIsPlannedStartedAndFinishedOnTheUsersDay() throws Exception {
        SfaDate today = SfaDate.getToday();
        UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(today);
        // getOrCreate caches per date, so the same proxy comes back for today until clear() is
        // called.
        assertSame(day, UserDayInfoProxy.getOrCreate(today));
        day.save();
        UserDayInfo info = day.getDayInfo(DbAdapter.getInstance().getCurrent());
        UserDayInfoProxy.clear();
        // After save and clear, a new proxy must find the stored row instead of creating another,
        // so the id matches and only one row exists.
        assertEquals(info.getId(), UserDayInfoProxy.getOrCreate(today).getDayInfo(DbAdapter.getInstance().getCurrent()).getId());
        assertEquals(1, dayInfoRows());

        // The activity takes its area from the customer, its date from the day info and its
        // planner from the current user, and it starts as PLANNED; its name is the customer's.
        ActivitySfa activity = new ActivitySfa(info, visit, customer, 0, scenario);
        assertEquals(area.getId(), activity.getAreaId());
        assertEquals(today, activity.getRealizationDate());
        assertEquals(User.getCurrentId(), activity.getPlannedById());
        assertEquals(ActivityState.PLANNED, activity.getState());
        assertEquals("Alfa", activity.getName());
        SfaApp.getInstance().getDao(ActivitySfa.class).save(activity);

        day = UserDayInfoProxy.getOrCreate(today);
        // Starting the realization marks the activity STARTED with a begin time and flags it as
        // changed.
        activity.startRealization(day);
        ActivitySfa stored = reload(activity);
        assertEquals(ActivityState.STARTED, stored.getState());
        assertNotNull(stored.getRealizationBegin());
        assertFalse(stored.isReadOnlyRealization());
        assertTrue(stored.isChanged());
        // The upload JSON uses lower-camel keys and the one-letter state "S".
        String upload = UploadDataStep.createData(ActivitySfa.class, java.util.Collections.singletonList(stored));
        assertTrue(upload, upload.contains("\"state\":\"S\"") && upload.contains("\"customerId\":\"" + customer.getId() + "\""));
        UserDayInfoProxy.clear();
        // After the cache is cleared, the stored day row shows a workday begin, so starting this
        // realization also began the workday.
        assertNotNull(UserDayInfoProxy.getOrCreate(today).getDayInfo(DbAdapter.getInstance().getCurrent()).getWorkdayBegin());

        // A second visit of the day conflicts with the running one; the running one does not.
        ActivitySfa second = new ActivitySfa(info, visit, customer, 1, scenario);
        // When the check returns true, it also shows an alert dialog on the launcher.
        assertTrue(ActivitySfa.hasConflictingActivity(second, day, launcher));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ActivitySfa.hasConflictingActivity(activity, day, launcher));

        new FinishActivityRealization(activity.getId()).execute(new Object());
        stored = reload(activity);
        // Finishing sets REALIZED with an end time and makes the realization read-only; after that
        // the second visit no longer conflicts.
        assertEquals(ActivityState.REALIZED, stored.getState());
        assertNotNull(stored.getRealizationEnd());
        assertTrue(stored.isReadOnlyRealization());
        assertFalse(ActivitySfa.hasConflictingActivity(second, day, launcher));
        try {
            // An id with no stored activity makes finishing throw IllegalStateException; fail()
            // catches the case where nothing is thrown.
            new FinishActivityRealization(UUID.randomUUID()).execute(new Object());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void visitAreaAndRealizationRightsInIt() throws Exception {
        OrgUnit foreign = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Praha',HierarchyIndex:5,HierarchyPath:'/5/',State:'A'}");
        Customer other = row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Beta',State:'A',AreaId:'" + foreign.getId() + "'}");
        UserDayInfo info = UserDayInfoProxy.getOrCreate(SfaDate.getToday()).getDayInfo(DbAdapter.getInstance().getCurrent());
        // A customer in an area that is not the user's leaves the activity's area null.
        assertNull(new ActivitySfa(info, visit, other, 0, scenario).getAreaId());
        // Without a customer (an acquisition visit) the user's area is taken.
        ActivitySfa acquisition = new ActivitySfa(info, visit, null, 0, scenario);
        assertEquals(area.getId(), acquisition.getAreaId());
        acquisition.save();

        // Realization rights in the visit's area and tenant: full only in Praha, limited everywhere.
        User user = User.getCurrent();
        // OrgUnitId is inserted raw, so callers pass a quoted id or null for a grant without a
        // unit.
        String grant = "{Id:'%s',UserId:'" + user.getId() + "',PermissionId:'%s',OrgUnitId:%s}";
        row(PermissionAssignment.class, String.format(grant, UUID.randomUUID(), CatalogContainer.Permission.ACTIVITY_REALIZATION, "'" + foreign.getId() + "'"));
        row(PermissionAssignment.class, String.format(grant, UUID.randomUUID(), CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, "null"));
        // The acquisition's area is Brno, where only the unit-less limited grant applies.
        assertFalse(user.hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, acquisition.getAreaId(), acquisition.getTenant()));
        assertTrue(user.hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION, foreign.getId(), acquisition.getTenant()));
        assertTrue(user.hasPermission(CatalogContainer.Permission.ACTIVITY_REALIZATION_LIMITED, acquisition.getAreaId(), acquisition.getTenant()));
    }

    @Test
    public void attachmentsInefficiencyAndAcquisitionResultAreSaved() throws Exception {
        UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
        day.save();
        ActivitySfa activity = new ActivitySfa(day.getDayInfo(DbAdapter.getInstance().getCurrent()), visit, customer, 0, scenario);
        activity.save();

        // The comment steps list the activity's active attachments.
        BlobType attachment = row(BlobType.class, "{Id:'" + CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT + "',Name:'Attachment',State:'A'}");
        // Stores one blob per EntityState, each named after its state; getAttachments lists only
        // the Active one.
        for (EntityState state : EntityState.values()) {
            Blob blob = new Blob(activity);
            blob.setType(attachment);
            blob.setState(state);
            blob.setUniqueName(state.name());
            blob.setOriginalName(state.name());
            blob.setDescription("");
            blob.setContentType("text/plain");
            blob.setDateCreated(new java.util.Date());
            blob.setSyncState(Blob.SyncState.New);
            blob.save();
        }
        assertEquals(1, activity.getAttachments().size());
        assertEquals("Active", activity.getAttachments().get(0).getUniqueName());

        // exists() reports whether any InefficiencyReason row is stored, and none is until the
        // next line.
        assertFalse(InefficiencyReason.exists());
        InefficiencyReason reason = row(InefficiencyReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Closed',State:'A'}");
        assertTrue(InefficiencyReason.exists());
        activity.setInefficiencyReason(reason);
        activity.setIsEfficient(false);
        activity.save();
        ActivitySfa stored = reload(activity);
        // getIsEfficient returns a Boolean, so it is compared with Boolean.FALSE.
        assertEquals(Boolean.FALSE, stored.getIsEfficient());
        assertEquals("Closed", stored.getInefficiencyReason().getName());

        // An activity with no acquisition result reports NOT_ACQUISITION.
        assertEquals(AcquisitionResultReasonType.NOT_ACQUISITION, stored.getAcquisitionResultReasonType());
        row(AcquisitionResultReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Signed',State:'A',ReasonType:'S'}");
        AcquisitionResultReason noMoney = row(AcquisitionResultReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'No money',State:'A',ReasonType:'F'}");
        row(AcquisitionResultReason.class, "{Id:'" + UUID.randomUUID() + "',Name:'Old',State:'I',ReasonType:'F'}");
        AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
        filter.state = EntityState.Active;
        filter.reasonType = AcquisitionResultReasonType.FAILURE;
        // Of the three reasons, only No money is both active and of the FAILURE type.
        assertEquals(1, SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter).size());
        // A FAILURE result maps to an INACTIVE customer state.
        assertEquals(CustomerState.INACTIVE, AcquisitionResultReasonType.FAILURE.getResultingCustomerState());

        stored.setAcquisitionResultReasonType(AcquisitionResultReasonType.FAILURE);
        stored.setAcquisitionFailureReason(noMoney);
        stored.save();
        assertEquals("No money", reload(stored).getAcquisitionFailureReason().getName());
    }

    @Test
    public void finishingThroughTheViewModelEndsProgressAndScreenOrReportsTheError() throws Exception {
        UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(SfaDate.getToday());
        day.save();
        ActivitySfa activity = new ActivitySfa(day.getDayInfo(DbAdapter.getInstance().getCurrent()), visit, customer, 0, scenario);
        activity.save();
        // The realization is started first, so the model has a running activity to finish.
        activity.startRealization(day);
        // AsyncTask work then runs inline on the calling thread, so the model's background work
        // completes within the call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        List<ActivityApproach> approaches = new ArrayList<>();
        RealizationActivityViewModel model = new RealizationActivityViewModel(SfaApp.getInstance(), activity.getId());
        // observeForever records every approach the model posts and needs no lifecycle owner.
        model.approach().observeForever(approaches::add);
        model.finishActivityRealization();
        shadowOf(Looper.getMainLooper()).idle();
        // Three approaches arrive. The first shows a progress dialog, the second closes it and
        // finishes the screen, and the last is null.
        assertEquals(3, approaches.size());
        assertNull(approaches.get(2));
        approaches.get(0).apply(launcher);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        approaches.get(1).apply(launcher);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(launcher.isFinishing());
        assertEquals(ActivityState.REALIZED, reload(activity).getState());

        // A new screen is used because the launcher is already finishing.
        Activity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        approaches.clear();
        // An unknown id makes finishing fail. The second approach then closes the dialog and shows
        // the unknown-error toast without finishing the screen.
        model = new RealizationActivityViewModel(SfaApp.getInstance(), UUID.randomUUID());
        model.approach().observeForever(approaches::add);
        model.finishActivityRealization();
        shadowOf(Looper.getMainLooper()).idle();
        approaches.get(0).apply(other);
        approaches.get(1).apply(other);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(other.isFinishing());
        assertEquals(other.getString(cz.solmetro.sfa.R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the activity back from the DAO by id, so checks see stored values rather than the
     * in-memory object. get(0) throws if no row has that id.
     */
    private static ActivitySfa reload(ActivitySfa activity) {
        ActivitySfa stored = SfaApp.getInstance().getDao(ActivitySfa.class).getByIds(java.util.Collections.singletonList(activity.getId())).get(0);
        return stored;
    }
}
