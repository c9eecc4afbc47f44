/*
 * Shows business cases as a master list next to a detail pane, and creates new cases and stored
 * documents from the results of launched activities. The detail pane holds a dashboard, a filter
 * form or a tabbed editor for one case. Four suitcase values drive the screen: guide pane, detail
 * pane, selected row and filter. List clicks, menu items and the back handler replace them with
 * put, and the controls that observe them reload. Loaded data sits in bag items whose factories
 * read the current filter or selected id lazily, and watchdogs register local broadcast receivers
 * in one list that onDestroy unregisters.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.BasicFilterSelectionEditControl;
import cz.solmetro.amber.ui.base.controls.common.CleanableSfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.GroupControl;
import cz.solmetro.amber.ui.base.controls.common.GuideControl;
import cz.solmetro.amber.ui.base.controls.common.HierarchySelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.LoadControl;
import cz.solmetro.amber.ui.base.controls.common.MultiSelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.OneOfManyControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.StandardHeadingControl;
import cz.solmetro.amber.ui.base.controls.common.TabControl;
import cz.solmetro.amber.ui.base.controls.common.TextValueControl;
import cz.solmetro.amber.ui.base.controls.common.TitledControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.UriToPath;
import cz.solmetro.amber.value.UncheckedValue;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.DefaultOrgUnitForBusinessCase;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.automax.BusinessCaseContractType;
import cz.solmetro.sfa.filters.BusinessCasePhaseFilter;
import cz.solmetro.sfa.filters.BusinessCaseTypeFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.activity.SelectCustomerActivity;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * All of the UI comes from the control tree returned by control(). The callbacks below only swap
 * suitcase values, invalidate the options menu, or act on results of launched activities.
 */
public final class BusinessCaseSectionFragment extends FragmentBase implements IMasterFragment, IBackHandler {

    /**
     * getMenuId returns this value as the string "37".
     */
    public static final int MENU_ID = 37;

    /**
     * onActivityResult checks this code for a picked document, which it stores as a Blob attached
     * to the selected business case.
     */
    private static final int SELECT_DOCUMENT_REQUEST_CODE = 44;
    /**
     * The add action passes this code when it launches SelectCustomerActivity. A result carrying
     * exactly one customer creates a new business case.
     */
    private static final int SELECT_CUSTOMER_REQUEST_CODE = 52;

    /**
     * Holds the current list selection: the row position and the UUID parsed from the row's id
     * column. It is Serializable, like the other values kept in the suitcase.
     */
    private final static class SelectedItem implements Serializable {
        private final int position;
        private final UUID businessCaseId;

        @SuppressWarnings("SameParameterValue")
        private SelectedItem(int position, UUID businessCaseId) {
            this.position = position;
            this.businessCaseId = businessCaseId;
        }

        /**
         * Builds the empty selection, position -1 and a null id. The back handler, the overview
         * and filter menu items and filter cancel all put this to clear the selection. Code that
         * loads by businessCaseId relies on a real row having been selected first.
         */
        private SelectedItem() {
            this(-1, null);
        }

        public int position() throws Exception {
            return position;
        }

        /**
         * The bag content factories and query builders call this lazily, so they use whatever
         * selection was put most recently.
         */
        public UUID businessCaseId() throws Exception {
            return businessCaseId;
        }
    }

    /**
     * Marker types for the pane the GuideControl shows. Instances carry no data: code compares
     * them by getClass() with the map keys, so only the class matters.
     */
    private static interface CurrentGuideItem extends Serializable {
        final class Master implements CurrentGuideItem {};
        final class Detail implements CurrentGuideItem {};
    }

    /**
     * Marker types for what the detail pane shows: the dashboard, the filter form or the selected
     * case. List clicks, menu items and the back handler switch them together with
     * CurrentGuideItem.
     */
    private static interface CurrentDetailItem extends Serializable {
        final class Dashboard implements CurrentDetailItem {};
        final class Filter implements CurrentDetailItem {};
        final class Detail implements CurrentDetailItem {};
    }

    /**
     * Result of the permission check for the Detail pane. It is never stored; the selector lambda
     * only returns the Allow or Deny class to pick the matching control.
     */
    private static interface CurrentDetailByPermission extends Serializable {
        final class Allow implements CurrentDetailByPermission {};
        final class Deny implements CurrentDetailByPermission {};
    }

    /**
     * Defaults to Master, so an empty suitcase opens on the list. Each SuitcaseItem takes the
     * suitcase supplier, the stored class and a factory for the default value.
     */
    private final SuitcaseItem<CurrentGuideItem> currentGuideItem = new SuitcaseItem<>(() -> suitcase(), CurrentGuideItem.class, () -> new CurrentGuideItem.Master());
    /**
     * Defaults to Dashboard. The GuideControl only builds the detail pane that reads this while
     * the guide holds Detail.
     */
    private final SuitcaseItem<CurrentDetailItem> currentDetailItem = new SuitcaseItem<>(() -> suitcase(), CurrentDetailItem.class, () -> new CurrentDetailItem.Dashboard());
    /**
     * Defaults to the empty selection, position -1 and a null id.
     */
    private final SuitcaseItem<SelectedItem> selectedItem = new SuitcaseItem<>(() -> suitcase(), SelectedItem.class, () -> new SelectedItem());
    /**
     * Filter edited by the filter form. The form callbacks change the held object in place and
     * then call announce, so no new instance is put. The filter cancel menu item is the only code
     * that puts a fresh default filter.
     */
    private final SuitcaseItem<BusinessCaseCustomFilter> filter = new SuitcaseItem<>(() -> suitcase(), BusinessCaseCustomFilter.class, () -> new BusinessCaseCustomFilter());
    /**
     * Master list content, built from the filter read straight from the suitcase by class. The
     * master watchdog replaces it with a new instance each time the filter announces.
     */
    private final BagItem<BusinessCaseSectionContent> data = new BagItem<>(() -> bag(), () -> BusinessCaseSectionContent.class.getName(), BusinessCaseSectionContent.class, () -> new BusinessCaseSectionContent(suitcase().value(BusinessCaseCustomFilter.class, () -> new BusinessCaseCustomFilter())));
    /**
     * Option lists for the filter form (phases, owners, segments), loaded through the form's own
     * ProgressControl.
     */
    private final BagItem<BusinessCaseSectionFilterContent> filterData = new BagItem<>(() -> bag(), () -> BusinessCaseSectionFilterContent.class.getName(), BusinessCaseSectionFilterContent.class, () -> new BusinessCaseSectionFilterContent());
    /**
     * These three bag items receive a lambda instead of an id. The selected case id is therefore
     * read when the content loads, not when the bag entry is created, so a new selection followed
     * by a reload shows the new case.
     */
    private final BagItem<BusinessCaseEditHeaderContent> headerData = new BagItem<>(() -> bag(), () -> "BusinessCaseEditHeaderContent", BusinessCaseEditHeaderContent.class, () -> new BusinessCaseEditHeaderContent(() -> selectedItem.value().businessCaseId()));
    private final BagItem<BusinessCaseEditPhasesContent> phasesData = new BagItem<>(() -> bag(), () -> "BusinessCaseEditPhasesContent", BusinessCaseEditPhasesContent.class, () -> new BusinessCaseEditPhasesContent(() -> selectedItem.value().businessCaseId()));
    private final BagItem<BusinessCaseEditActivitiesContent> activitiesData = new BagItem<>(() -> bag(), () -> "BusinessCaseEditActivitiesContent", BusinessCaseEditActivitiesContent.class, () -> new BusinessCaseEditActivitiesContent(() -> selectedItem.value().businessCaseId()));
    /**
     * Resource id of the items list view. The items DataListControl and findList both use it, so
     * they refer to the same AbsListView.
     */
    private final Value<Integer> listResId = () -> R.id.businessCaseSectionList;
    /**
     * Receivers registered by the watchdogs, unregistered when the fragment is destroyed.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    @Override
    protected Control control() throws Exception {
        // Builds the screen as one nested tree. A GuideControl picks the master list or the detail
        // pane by the class of currentGuideItem. Inside the detail, a OneOfManyControl picks the
        // dashboard, the filter form or the case editor by currentDetailItem. A row click puts the
        // selection, sets both panes to Detail and invalidates the menu. The add button starts
        // SelectCustomerActivity with single selection and the business case flag. The case editor
        // first checks permission, then shows tabs for header, items, documents, activities and
        // phase changes.
        return                
            new GuideControl(
                    () -> requireContext(),
                    target -> currentGuideItem.observe(a -> target.announce(), false),
                    () -> currentGuideItem.value().getClass(),
                    new MapOf<>(
                        new MapEntry<>(
                            CurrentGuideItem.Master.class,
                            new ProgressControl(
                                    () -> getActivity(),
                                    () -> bag(),
                                    () -> "4a919801-f0fa-4102-bf7b-b621f10c983b",
                                    data,
                                    new Watchdog() {

                                        // Receiver from the previous watch call, if any, kept so
                                        // it can be released before a new one is registered.
                                        private BroadcastReceiver receiver;

                                        @Override
                                        public void watch(Target target) throws Exception {
                                            // On a filter change, new content is put before
                                            // announce. The ProgressControl then reloads content
                                            // built from the current filter instead of the old
                                            // instance.
                                            filter.observe(a -> { data.put(new BusinessCaseSectionContent(filter.value())); target.announce(); }, false);
                                            // Unregisters the receiver left by an earlier watch
                                            // call. Without this, each repeated watch would add
                                            // one more receiver, and a single save would announce
                                            // several times.
                                            release(receiver);
                                            // onReceive cannot throw checked exceptions, so any
                                            // failure from announce is logged instead.
                                            receiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {try {target.announce();} catch(Exception e) {LogMessage.logException(e);}} };
                                            // Listens for the save intent filter that UnitOfWork
                                            // builds for BusinessCase, so the master list reloads
                                            // when a business case is saved.
                                            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCase.class));
                                            // Tracked so onDestroy can unregister it if no later
                                            // watch call releases it first.
                                            receivers.add(receiver);
                                        }
                                    },
                                    new AddNewEntityControl(
                                        () -> getActivity(),
                                        new WatchdogControl(
                                            new BusinessCaseSectionContent.Control(
                                                    () -> getActivity(),
                                                    (Procedure<cz.solmetro.amber.ui.base.controls.common.DataListControl.SelectedItem>) p -> { Cursor i = p.cursor(); selectedItem.put(new SelectedItem(p.position(), UUID.fromString(i.getString(i.getColumnIndex("id"))))); currentDetailItem.put(new CurrentDetailItem.Detail()); currentGuideItem.put(new CurrentGuideItem.Detail()); getActivity().invalidateOptionsMenu(); },
                                                    () -> data.value()),
                                            target -> selectedItem.observe(a -> target.announce(), false)),
                                        (Procedure<Void>) p -> { final Intent intent = new Intent(getActivity(), SelectCustomerActivity.class); intent.putExtra("cz.solmetro.sfa.ui.activity.SelectCustomerActivity.Title", getString(R.string.business_case_customer_select_title)); intent.putExtra("cz.solmetro.sfa.ui.activity.SelectCustomerActivity.SelectionType", 1); intent.putExtra("cz.solmetro.sfa.ui.activity.SelectCustomerActivity.IsForBusinessCase", true); startActivityForResult(intent, SELECT_CUSTOMER_REQUEST_CODE); }))),
                        new MapEntry<>(
                            CurrentGuideItem.Detail.class,
                            new OneOfManyControl(
                                () -> super.requireContext(),
                                target -> currentDetailItem.observe(a -> target.announce(), false),
                                () -> currentDetailItem.value().getClass(),
                                new MapOf<>(
                                    new MapEntry<>(
                                        CurrentDetailItem.Dashboard.class,
                                        new DashboardControl(() -> requireContext(), () -> bag(), UUID.fromString("d1cf44c7-7dd5-40d2-a384-8387e7d4523e"),() -> {
                                            // Dashboard query: the ids of active business cases
                                            // whose org unit is flagged for the current user. Each
                                            // inner join also drops a case whose type, current
                                            // phase, org unit or customer row is missing.
                                            final StringBuilder query = new StringBuilder();
                                            query.append("SELECT").append("\n");
                                            query.append("\t").append("BC.id AS id").append("\n");
                                            query.append("FROM").append("\n");
                                            query.append("\t").append("tblBusinessCase BC").append("\n");
                                            // The type, phase and customer tables are joined but
                                            // none of their columns are selected; they only
                                            // restrict which rows qualify.
                                            query.append("\t").append("JOIN tblBusinessCaseType BCT ON BCT.id = BC.type_id").append("\n");
                                            query.append("\t").append("JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id").append("\n");
                                            query.append("\t").append("JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id").append("\n");
                                            query.append("\t").append("JOIN tblCustomer C ON C.id = BC.customer_id").append("\n");
                                            query.append("WHERE").append("\n");
                                            // Both conditions must hold. For example, an active
                                            // case in a unit not flagged for the user is left out,
                                            // and so is a case in a flagged unit whose state is
                                            // not 'A'.
                                            query.append("\t").append("BC.state = 'A'").append("\n");
                                            query.append("\t").append("AND OU.is_for_current_user = 1").append("\n");
                                            // The filter form that follows edits the filter in
                                            // place. Each field's callback changes one value,
                                            // calls announce so the master list rebuilds, and
                                            // invalidates the menu so filter cancel can update its
                                            // visibility.
                                            return query.toString();
                                        })
                                    ),
                                    new MapEntry<>(
                                        CurrentDetailItem.Filter.class,
                                        new TitledControl(
                                                () -> super.requireContext(),
                                                new ResourceText(() -> super.requireContext(), R.string.filter),
                                                new ProgressControl(
                                                        () -> requireContext(),
                                                        () -> bag(),
                                                        () -> "302cbb46-1d27-4d5d-89f1-6bab34c81cbb",
                                                        filterData,
                                                        new WatchdogControl(
                                                            new DetailsControl(
                                                                () -> super.requireContext(),
                                                                new GroupControl(
                                                                    () -> super.requireContext(),
                                                                    new ResourceText(() -> super.requireContext(), R.string.business_case),
                                                                    new SegmentControl(
                                                                        () -> super.requireContext(),
                                                                        new EditableFieldsControl(
                                                                            () -> super.requireContext(),
                                                                            new StandardField(
                                                                                () -> super.requireContext(),
                                                                                R.string.business_case_open_only,
                                                                                new BasicFilterSelectionEditControl(
                                                                                        () -> super.requireContext(),
                                                                                        () -> new MapOf<>(
                                                                                            new MapEntry<>(1, new ResourceText(() -> super.requireContext(), cz.solmetro.amber.R.string.yes)),
                                                                                            new MapEntry<>(0, new ResourceText(() -> super.requireContext(), cz.solmetro.amber.R.string.no))),
                                                                                        () -> filter.value().openOnly().value(),
                                                                                        p -> {filter.value().openOnly().change(p); filter.announce(); getActivity().invalidateOptionsMenu(); })),
                                                                            new StandardField(
                                                                                () -> super.requireContext(),
                                                                                R.string.current_phase,
                                                                                new MultiSelectEditControl(
                                                                                    () -> super.requireContext(),
                                                                                    () -> filterData.value().phases(),
                                                                                    () -> filter.value().phaseId().value(),
                                                                                    p -> {filter.value().phaseId().change(p); filter.announce(); getActivity().invalidateOptionsMenu(); })),
                                                                            new StandardField(
                                                                                () -> super.requireContext(),
                                                                                R.string.owner,
                                                                                new SelectEditControl(
                                                                                        () -> super.requireContext(),
                                                                                        () -> filterData.value().owners(),
                                                                                        () -> filter.value().ownerId().value(),
                                                                                        p-> {filter.value().ownerId().change(p); filter.announce(); getActivity().invalidateOptionsMenu(); })),
                                                                            new StandardField(
                                                                                    () -> super.requireContext(),
                                                                                    R.string.closed_from,
                                                                                    new CleanableSfaDateEditControl(
                                                                                        () -> super.requireContext(),
                                                                                        () -> filter.value().closedFrom().value(),
                                                                                        p-> {filter.value().closedFrom().change(p); filter.announce(); getActivity().invalidateOptionsMenu(); })),
                                                                            new StandardField(
                                                                                    () -> super.requireContext(),
                                                                                    R.string.closed_to,
                                                                                    new CleanableSfaDateEditControl(
                                                                                        () -> super.requireContext(),
                                                                                        () -> filter.value().closedTo().value(),
                                                                                        p-> {filter.value().closedTo().change(p); filter.announce(); getActivity().invalidateOptionsMenu(); }))))),
                                                                new GroupControl(
                                                                    () -> super.requireContext(),
                                                                    new ResourceText(() -> super.requireContext(), R.string.customer),
                                                                    new SegmentControl(
                                                                            () -> super.requireContext(),
                                                                            new EditableFieldsControl(
                                                                                () -> super.requireContext(),
                                                                                new StandardField(
                                                                                    () -> super.requireContext(),
                                                                                    R.string.segment,
                                                                                    new HierarchySelectEditControl(
                                                                                        () -> super.requireContext(),
                                                                                        () -> filterData.value().segments(),
                                                                                        () -> filter.value().segmentId().value(),
                                                                                        p-> {filter.value().segmentId().change(p); filter.announce(); getActivity().invalidateOptionsMenu(); })))))),
                                                            target -> filter.observe(a -> target.announce(), false))))),
                                    new MapEntry<>(
                                        CurrentDetailItem.Detail.class,
                                        new OneOfManyControl(
                                            () -> super.requireContext(),
                                                new Watchdog.Idle(),
                                                // the detail is available only for business cases of the current user's org units
                                                () -> {final UUID businessCaseId = selectedItem.value().businessCaseId(); return SfaApp.getInstance().<BusinessCase>getDao(BusinessCase.class).load(businessCaseId).getOrgUnit().isForCurrentUser() ? CurrentDetailByPermission.Allow.class : CurrentDetailByPermission.Deny.class; },
                                                new MapOf<>(
                                                    new MapEntry<>(
                                                        CurrentDetailByPermission.Deny.class,
                                                        new TextValueControl(
                                                            () -> super.requireContext(),
                                                            new ResourceText(() -> super.requireContext(), R.string.business_case_detail_is_not_available))),
                                                    new MapEntry<>(
                                                        CurrentDetailByPermission.Allow.class,
                                                        new TabControl(
                                                            () -> super.requireContext(),
                                                            new IterableOf<>(
                                                                new StandardHeadingControl(
                                                                        new ResourceText(() -> getContext(), R.string.header),
                                                                        new ProgressControl(
                                                                            () -> getActivity(),
                                                                            () -> bag(),
                                                                            () -> "153424f4-db4f-46d3-b8c1-8a65220e37b8",
                                                                            headerData,
                                                                            new Watchdog() {

                                                                                // Under the Allow branch, the header tab reloads
                                                                                // through this watchdog. The field holds the
                                                                                // receiver from the previous watch call.
                                                                                private BroadcastReceiver receiver;

                                                                                @Override
                                                                                public void watch(Target target) throws Exception {
                                                                                    // Same release-then-register handling as the master
                                                                                    // list watchdog, so exactly one header receiver
                                                                                    // stays registered per watchdog.
                                                                                    release(receiver);
                                                                                    receiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {try {target.announce(); } catch (Exception e) {LogMessage.logException(e); } }};
                                                                                    // Listens for BusinessCase saves, so changes to the
                                                                                    // header's own entity reload the tab.
                                                                                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCase.class));
                                                                                    receivers.add(receiver);
                                                                                    // Also reloads when another row is selected, because
                                                                                    // headerData reads the selected id only when it
                                                                                    // loads.
                                                                                    selectedItem.observe(p -> { try { target.announce(); } catch (Exception e) {LogMessage.logException(e);} }, false);
                                                                                }
                                                                            },
                                                                            new BusinessCaseEditHeaderContent.Control(
                                                                                    () -> (AppCompatActivity)getActivity(),
                                                                                    () -> headerData.value()))),
                                                                new StandardHeadingControl(
                                                                        new ResourceText(() -> getContext(), R.string.items),
                                                                        new LoadControl(
                                                                            () -> getContext(),
                                                                            () -> bag(),
                                                                            () -> "b4424b1f-d7cc-43f9-b53d-08be7179b455",
                                                                            new Watchdog() {

                                                                                // Items tab. A LoadControl driven by this watchdog
                                                                                // wraps the item list. The edit, remove and add
                                                                                // actions get their state from
                                                                                // IsBusinessCaseEditable for the selected case.
                                                                                private BroadcastReceiver receiver;

                                                                                @Override
                                                                                public void watch(Target target) throws Exception {
                                                                                    // Same release-then-register handling as the other
                                                                                    // watchdogs. This receiver is tied to
                                                                                    // BusinessCaseItem saves, the entity type that the
                                                                                    // remove action saves after marking an item
                                                                                    // inactive.
                                                                                    release(receiver);
                                                                                    receiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {try {target.announce(); } catch (Exception e) {LogMessage.logException(e); } }};
                                                                                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCaseItem.class));
                                                                                    receivers.add(receiver);
                                                                                    // A new selection re-runs the items query below.
                                                                                    // That query inlines the selected id into its WHERE
                                                                                    // clause and lists active rows ordered by position,
                                                                                    // then id. Each row shows sku_name with monthly and
                                                                                    // total sales joined by " / ", for example 12 / 144,
                                                                                    // or 12 / - when total is null. It then shows the
                                                                                    // SKU code with the unit price, and a blank label
                                                                                    // with the nominal revenue.
                                                                                    selectedItem.observe(p -> { try { target.announce(); } catch (Exception e) {LogMessage.logException(e);} }, false);
                                                                                }
                                                                            },
                                                                            new AddNewEntityControl(
                                                                                    () -> getActivity(),
                                                                                    new DataListControl(
                                                                                        () -> getContext(),
                                                                                        () -> bag(),
                                                                                        () -> "b4424b1f-d7cc-43f9-b53d-08be7179b455",
                                                                                        listResId,
                                                                                        () -> new StringBuilder()
                                                                                            .append("SELECT").append("\n")
                                                                                            .append("\t").append("BCI.id AS item_id,").append("\n")
                                                                                            .append("\t").append("S.id AS sku_id,").append("\n")
                                                                                            .append("\t").append("S.name AS sku_name,").append("\n")
                                                                                            .append("\t").append("S.code AS sku_code,").append("\n")
                                                                                            .append("\t").append("S.primary_photo_id AS sku_primary_photo_id,").append("\n")
                                                                                            .append("\t").append("BCI.monthly_sales_amount AS monthly_sales_amount,").append("\n")
                                                                                            .append("\t").append("BCI.price_per_basic_unit AS price_per_basic_unit,").append("\n")
                                                                                            .append("\t").append("BCI.total_sales_amount AS total_sales_amount,").append("\n")
                                                                                            .append("\t").append("BCI.nominal_revenue AS nominal_revenue").append("\n")
                                                                                            .append("FROM").append("\n")
                                                                                            .append("\t").append("tblBusinessCaseItem BCI").append("\n")
                                                                                            .append("\t").append("JOIN tblSku S ON S.id = BCI.sku_id").append("\n")
                                                                                            .append("WHERE").append("\n")
                                                                                            .append("\t").append("BCI.business_case_id = ").append("'").append(selectedItem.value().businessCaseId()).append("'").append("\n")
                                                                                            .append("\t").append("AND BCI.state = 'A'").append("\n")
                                                                                            .append("ORDER BY").append("\n")
                                                                                            .append("\t").append("BCI.position,").append("\n")
                                                                                            .append("\t").append("BCI.id")
                                                                                            .toString(),
                                                                                        () -> {final AbsListView list  = findList(); return list == null ? AbsListView.INVALID_POSITION : list.getCheckedItemPosition(); },
                                                                                        p -> {final AbsListView list  = findList(); if(list != null) ((BaseAdapter)list.getAdapter()).notifyDataSetChanged(); },
                                                                                        new StandardListItemControl<>(
                                                                                            () -> requireContext(),
                                                                                            new SkuPreviewListItemControl<>(
                                                                                                () -> super.requireContext(),
                                                                                                new DefaultActionBarPreparedListItemControl<>(
                                                                                                        new DetailsListItemControl<>(
                                                                                                            new MainRowListItemControl<>(
                                                                                                                    i -> i.getString(i.getColumnIndex("sku_name")),
                                                                                                                    new Joined<>(
                                                                                                                            " / ",
                                                                                                                            i -> Integer.toString(i.getInt(i.getColumnIndex("monthly_sales_amount"))),
                                                                                                                            i -> i.isNull(i.getColumnIndex("total_sales_amount")) ? "-" : Integer.toString(i.getInt(i.getColumnIndex("total_sales_amount"))))),
                                                                                                            new InfoRowListItemControl<>(
                                                                                                                    i -> i.getString(i.getColumnIndex("sku_code")),
                                                                                                                    new Money<>(i -> new SfaDecimal(i.getString(i.getColumnIndex("price_per_basic_unit"))))),
                                                                                                            new InfoRowListItemControl<>(
                                                                                                                    i -> "",
                                                                                                                    new Money<>(i -> new SfaDecimal(i.getString(i.getColumnIndex("nominal_revenue"))))))),
                                                                                                i -> i.isNull(i.getColumnIndex("sku_primary_photo_id")) ? null : UUID.fromString(i.getString(i.getColumnIndex("sku_primary_photo_id")))),
                                                                                            p -> { final AbsListView list  = findList(); return (list != null && list.isItemChecked(p)); },
                                                                                            new IterableOf<>(new EditListItemAction<Cursor>(() -> requireActivity(), new ControlState.EnabledHidden<>(i -> new IsBusinessCaseEditable().apply(selectedItem.value().businessCaseId())), cursor -> { requireActivity().startActivity(new BusinessCaseItemEditActivity.ActivityIntent(requireActivity(), selectedItem.value().businessCaseId(), UUID.fromString(cursor.getString(cursor.getColumnIndex("sku_id")))).asIntent()); })),
                                                                                            new IterableOf<>(new RemoveListItemAction<Cursor>(() -> requireActivity(), new ControlState.EnabledHidden<>(i -> new IsBusinessCaseEditable().apply(selectedItem.value().businessCaseId())), cursor -> {
                                                                                                // The item id is read now, while the cursor sits on
                                                                                                // the chosen row. The dialog callback runs later,
                                                                                                // when the cursor may point elsewhere.
                                                                                                final UUID itemId = UUID.fromString(cursor.getString(cursor.getColumnIndex("item_id")));
                                                                                                // The dialog gets the SKU name and the delete
                                                                                                // strings, and the negative callback does nothing.
                                                                                                // The positive callback marks the item Inactive and
                                                                                                // saves it rather than deleting the row. The items
                                                                                                // query keeps only state 'A', so the row drops out
                                                                                                // on the next load.
                                                                                                final Confirmation.Args args = new Confirmation.Args(
                                                                                                        cursor.getString(cursor.getColumnIndex("sku_name")),
                                                                                                        getString(R.string.delete_confirmation),
                                                                                                        getString(R.string.delete_confirmation_positive),
                                                                                                        getString(R.string.delete_confirmation_negative),
                                                                                                        p -> { final BusinessCaseItem item = ((BusinessCaseItem)SfaApp.getInstance().getDao(BusinessCaseItem.class).load(itemId)); item.setState(EntityState.Inactive); item.save();
                                                                                                            // Checking position -1 leaves no real row checked
                                                                                                            // after the removal, so the checked state does not
                                                                                                            // pass to the row that moves into the removed row's
                                                                                                            // place.
                                                                                                            final AbsListView list = findList(); if(list != null) list.setItemChecked(-1, true); },
                                                                                                        p -> {});
                                                                                                // The arguments go through a Bundle set on the
                                                                                                // dialog, and the dialog is shown through the child
                                                                                                // fragment manager under the tag ConfirmationDialog.
                                                                                                final Confirmation dialog = new Confirmation();
                                                                                                dialog.setArguments(args.asBundle());
                                                                                                dialog.show(getChildFragmentManager(), "ConfirmationDialog"); })))),
                                                                            new ControlState.EnabledHidden2(
                                                                                    () -> new IsBusinessCaseEditable().apply(selectedItem.value().businessCaseId())),
                                                                            (Procedure<Void>) p -> startActivity(new BusinessCaseItemEditActivity.ActivityIntent(getContext(), selectedItem.value().businessCaseId()).asIntent())))),
                                                                new StandardHeadingControl(
                                                                        new ResourceText(() -> getContext(), R.string.documents),
                                                                        new BusinessCaseEditDocumentsControl(
                                                                            () -> getActivity(),
                                                                            () -> BusinessCaseSectionFragment.this,
                                                                            () -> bag(),
                                                                            () -> selectedItem.value().businessCaseId(),
                                                                            target -> {
                                                                                // The documents control receives this fragment and
                                                                                // the selected id supplier, plus a watchdog that
                                                                                // announces whenever the selection changes.
                                                                                selectedItem.observe(p -> { try { target.announce(); } catch (Exception e) {LogMessage.logException(e);}}, false);}
                                                                            )),
                                                                new StandardHeadingControl(
                                                                        new ResourceText(() -> getContext(), R.string.activities),
                                                                        new BusinessCaseEditActivitiesControl(
                                                                            () -> getActivity(),
                                                                            () -> bag(),
                                                                            () -> selectedItem.value().businessCaseId(),
                                                                            target -> {
                                                                                // The activities tab follows the selection the same
                                                                                // way; no save receiver is registered for it here.
                                                                                selectedItem.observe(p -> { try { target.announce(); } catch (Exception e) {LogMessage.logException(e);}}, false);}
                                                                            )),
                                                                new StandardHeadingControl(
                                                                        new ResourceText(() -> getContext(), R.string.phase_changes),
                                                                        new ProgressControl(
                                                                                () -> getActivity(),
                                                                                () -> bag(),
                                                                                () -> "9d1ef5bd-afda-49e5-930b-43d908f7118c",
                                                                                phasesData,
                                                                                new Watchdog() {

                                                                                    // Phase change history watchdog; the field holds the
                                                                                    // receiver from its previous watch call.
                                                                                    private BroadcastReceiver receiver;

                                                                                    @Override
                                                                                    public void watch(Target target) throws Exception {
                                                                                        // Reloads on BusinessCasePhaseChangeLog saves, with
                                                                                        // the same release-then-register handling so only
                                                                                        // one receiver stays registered.
                                                                                        release(receiver);
                                                                                        receiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {try {target.announce();} catch(Exception e) {LogMessage.logException(e);} } };
                                                                                        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(BusinessCasePhaseChangeLog.class));
                                                                                        receivers.add(receiver);
                                                                                        // A selection change reloads the phase history,
                                                                                        // since phasesData reads the id lazily.
                                                                                        selectedItem.observe(p -> { try { target.announce(); } catch(Exception e) { LogMessage.logException(e); } }, false);
                                                                                    }
                                                                                },
                                                                                new BusinessCaseEditPhasesContent.Control(
                                                                                        () -> getContext(),
                                                                                        () -> phasesData.value()))))))))))))));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Unregisters every receiver still in the list before the superclass teardown. Receivers
        // already released were removed from the list, so each one is unregistered only once.
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        for (BroadcastReceiver r : receivers) {
            manager.unregisterReceiver(r);
        }
        // Clearing drops the references to receivers whose callbacks capture watchdog targets.
        receivers.clear();
        super.onDestroy();
    }

    /**
     * Unregisters one receiver and removes it from the tracking list. A null receiver means the
     * watchdog has not registered one yet, so the first watch call does nothing here.
     */
    private void release(BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
            receivers.remove(receiver);
        }
    }

    /**
     * Nothing is done on selection of the section; the suitcase values already hold the screen
     * state.
     */
    @Override
    public void onFragmentSelected() {
    }

    /**
     * Always false. This section keeps its filter in the filter suitcase item and signals it
     * through the filter cancel menu item, not through IMasterFragment.
     */
    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public Object getFilter() {
        return null;
    }

    /**
     * Does nothing; the filter cancel menu item resets the filter by putting a fresh
     * BusinessCaseCustomFilter.
     */
    @Override
    public void resetFilter() {
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return null;
    }

    /**
     * This callback and the two below do nothing. The lists here reload through their save
     * receivers and selection observers instead.
     */
    @Override
    public void refreshItem(UUID uuid) {

    }

    @Override
    public void filter(Object o) {

    }

    @Override
    public void onTenantChanged() {

    }

    @Override
    public boolean onBackPressed() {
        try {
            // Back is consumed only when the detail pane is shown and the large_layout flag is
            // false. In that case it returns to the list, resets the detail pane to Dashboard and
            // clears the selection, so the next open starts from a clean state.
            if(currentGuideItem.value().getClass().equals(CurrentGuideItem.Detail.class) && !getActivity().getResources().getBoolean(R.bool.large_layout)) {
                currentGuideItem.put(new CurrentGuideItem.Master());
                currentDetailItem.put(new CurrentDetailItem.Dashboard());
                selectedItem.put(new SelectedItem());
                // The menu is invalidated because overview and filter cancel visibility depend on
                // the panes just changed.
                getActivity().invalidateOptionsMenu();
                // Returning true tells the caller that Back was handled here.
                return true;
            }
            // Returning false leaves Back to the activity, for example on a large layout or when
            // the list is already shown.
            return false;
        } catch (Exception e) {
            // A failure while reading or putting suitcase values is logged, and Back is left to
            // the activity.
            LogMessage.logException(e);
            return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the section menu; onPrepareOptionsMenu sets the visibility of the items.
        inflater.inflate(R.menu.business_case_section_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Overview is hidden only when a small layout shows one business case. Large layout:
            // visible. Small layout showing Master: visible. Small layout with the Detail guide
            // and the Dashboard or Filter pane: visible. Small layout with the Detail guide and
            // the Detail pane: hidden.
            menu.findItem(R.id.menu_item_business_case_show_overview).setVisible(getResources().getBoolean(R.bool.large_layout) || currentGuideItem.value().getClass().equals(CurrentGuideItem.Master.class) || !currentDetailItem.value().getClass().equals(CurrentDetailItem.Detail.class));
            // Filter cancel uses the same pane condition and also requires the filter to report
            // isChanged. For example, on a small layout showing a case it stays hidden even when
            // the filter has changes.
            menu.findItem(R.id.menu_item_business_case_filter_cancel).setVisible(filter.value().isChanged() && (getResources().getBoolean(R.bool.large_layout) || currentGuideItem.value().getClass().equals(CurrentGuideItem.Master.class) || !currentDetailItem.value().getClass().equals(CurrentDetailItem.Detail.class)));
        } catch (Exception e) {
            // Menu setup failures are logged, and the menu stays as inflated.
            LogMessage.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_business_case_show_overview) {
            // Overview clears the selection and shows the dashboard. Putting the Detail guide
            // makes the GuideControl select the detail pane.
            try {
                selectedItem.put(new SelectedItem());
                currentDetailItem.put(new CurrentDetailItem.Dashboard());
                currentGuideItem.put(new CurrentGuideItem.Detail());
                // Invalidated so onPrepareOptionsMenu re-evaluates visibility for the new panes.
                getActivity().invalidateOptionsMenu();
            }
            catch (Exception e) {
                LogMessage.logException(e);
            }
            // Reported as handled even when a state update failed, so the item is not passed to
            // the default handling.
            return true;
        }
        if (item.getItemId() == R.id.menu_item_business_case_filter) {
            try {
                // Filter opens the filter form in the detail pane with the same switch as
                // overview.
                selectedItem.put(new SelectedItem());
                currentDetailItem.put(new CurrentDetailItem.Filter());
                currentGuideItem.put(new CurrentGuideItem.Detail());
                getActivity().invalidateOptionsMenu();
            } catch (Exception e) {
                LogMessage.logException(e);
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_item_business_case_filter_cancel) {
            try {
                // Putting a fresh default filter notifies the filter observers, so the master
                // watchdog builds new content and the filter form reloads.
                filter.put(new BusinessCaseCustomFilter());
                selectedItem.put(new SelectedItem());
                // A case detail is replaced by the dashboard because the selection was just
                // cleared. Dashboard and Filter panes stay as they are.
                if (currentDetailItem.value().getClass().equals(CurrentDetailItem.Detail.class)) {
                    currentDetailItem.put(new CurrentDetailItem.Dashboard());
                }
                getActivity().invalidateOptionsMenu();
            }
            catch (Exception e) {
                LogMessage.logException(e);
            }
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return SfaApp.getContext().getString(R.string.business_cases);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Document result: the picked file is copied into a new Blob attached to the selected
        // case. A null result intent, or a failure in any step below, ends in the logged exception
        // and the load error toast.
        if(requestCode == SELECT_DOCUMENT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try  {
                    // The selection is read when the result arrives, so the case selected at that
                    // moment receives the document.
                    final UUID businessCaseId = selectedItem.value().businessCaseId();
                    final BusinessCase businessCase = SfaApp.getInstance().<BusinessCase>getDao(BusinessCase.class).load(businessCaseId);
                    final Uri selectedDocUri = data.getData();
                    // Resolves the content URI to a file path. When it cannot, nothing is stored,
                    // a warning with the URI is logged, and the user sees the same toast as for
                    // exceptions.
                    final String docPath = UriToPath.getPath(getContext(), selectedDocUri);
                    if(docPath == null) {
                        LogMessage.logWarning("Unknown URI: " + selectedDocUri.toString());
                        ScreenUtils.showToast(getContext(), R.string.file_load_error);
                    } else {
                        final File selectedDoc = new File(docPath);
                        final Blob blob = new Blob(businessCase);
                        // The blob type is loaded by a fixed id.
                        blob.setType(SfaApp.getInstance().<BlobType>getDao(BlobType.class).load(UUID.fromString("1854eb64-41a8-4412-955c-3714602c99f5")));
                        // The id must be set before the unique name, which is built from it on the
                        // next line.
                        blob.setId(UUID.randomUUID());
                        // The unique name appends the new id to the file name, for example
                        // offer.pdf becomes offer.pdf_ followed by the UUID, so two uploads of the
                        // same file get different names.
                        blob.setUniqueName(selectedDoc.getName() + "_" + blob.getId().toString());
                        blob.setOriginalName(selectedDoc.getName());
                        blob.setState(EntityState.Active);
                        blob.setDateCreated(new Date());
                        blob.setSyncState(Blob.SyncState.New);
                        blob.setDescription("");
                        // A FileProvider URI is built only to read the file extension from it.
                        // MimeTypeMap then maps that extension, and an unknown or missing
                        // extension leaves the content type null.
                        final Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", selectedDoc);
                        blob.setContentType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(contentUri.toString())));
                        // Copies the file to the blob's local path with the compression setting
                        // for the customer's area. The copy runs before the save, so if it throws,
                        // no blob record is saved.
                        FileUtils.copy(selectedDoc, new File(blob.getLocalPath()), OrgUnitSettings.getPhotoCompression(businessCase.getCustomer().getAreaId()));
                        SfaApp.getInstance().getDao(Blob.class).save(blob);
                    }
                } catch (Exception e) {
                    LogMessage.logException(e);
                    ScreenUtils.showToast(getContext(), R.string.file_load_error);
                }
            }
        } else if(requestCode == SELECT_CUSTOMER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("SelectedIds")) {
                    //noinspection unchecked
                    final List<UUID> customerIds = (ArrayList<UUID>) data.getSerializableExtra("SelectedIds");
                    if(customerIds.size() == 1) {
                        final Date now = new Date();
                        final BusinessCaseTypeFilter businessCaseTypeFilter = new BusinessCaseTypeFilter();
                        businessCaseTypeFilter.state = EntityState.Active;
                        // Active business case types; the first one in the returned list becomes
                        // the new case's type.
                        final List<BusinessCaseType> businessCaseTypes = SfaApp.getInstance().<BusinessCaseType>getDao(BusinessCaseType.class).getByFilter(businessCaseTypeFilter);
                        final BusinessCasePhaseFilter businessCasePhaseFilter = new BusinessCasePhaseFilter();
                        businessCasePhaseFilter.state = EntityState.Active;
                        businessCasePhaseFilter.phaseType = BusinessCasePhaseType.IN_PROGRESS;
                        // Phases must be active, of type IN_PROGRESS, and belong to org units
                        // given by the ids of the current user's areas.
                        businessCasePhaseFilter.orgUnitIds = new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));
                        final List<BusinessCasePhase> businessCasePhases = SfaApp.getInstance().<BusinessCasePhase>getDao(BusinessCasePhase.class).getByFilter(businessCasePhaseFilter);
                        // Both lists must be non-empty. For example, 2 types and 0 phases skips
                        // creation and logs "2 types found. 0 phases found."
                        if(businessCaseTypes.size() > 0 && businessCasePhases.size() > 0) {
                            final BusinessCase newBusinessCase = new BusinessCase();
                            newBusinessCase.setCode("");
                            newBusinessCase.setName("");
                            newBusinessCase.setDescription("");
                            newBusinessCase.setState(EntityState.Active);
                            // The first phase in the list sets both the current phase and the
                            // starting probability; the phase change log below copies both.
                            newBusinessCase.setCurrentPhaseId(businessCasePhases.get(0).getId());
                            newBusinessCase.setProbability(businessCasePhases.get(0).getProbability());
                            newBusinessCase.setRevenueFromDate(SfaDate.getToday());
                            newBusinessCase.setRevenueToDate(SfaDate.getToday());
                            newBusinessCase.setNominalRevenue(SfaDecimal.ZERO);
                            newBusinessCase.setWeightedRevenue(SfaDecimal.ZERO);
                            newBusinessCase.setCustomerId(customerIds.get(0));
                            // The org unit is the default one computed for the chosen customer,
                            // which is why the customer id is set first.
                            newBusinessCase.setOrgUnitId(new UncheckedValue<>(new DefaultOrgUnitForBusinessCase(newBusinessCase.getCustomerId())).value());
                            newBusinessCase.setCreatedById(User.getCurrentId());
                            newBusinessCase.setCreatedDatetime(now);
                            newBusinessCase.setUpdatedDatetime(now);
                            newBusinessCase.setTypeId(businessCaseTypes.get(0).getId());
                            newBusinessCase.setTotalSalesAmount(SfaDecimal.ZERO);
                            newBusinessCase.setLocation("");
                            newBusinessCase.setErpOrderNumber("");
                            newBusinessCase.setContractType(BusinessCaseContractType.NOT_SET);
                            newBusinessCase.setBuildingPlot("");
                            // The case is saved before the records that follow, which take its id.
                            newBusinessCase.save();
                            final BusinessCaseOptimization optimization = new BusinessCaseOptimization();
                            optimization.setBusinessCaseId(newBusinessCase.getId());
                            // Creates an optimization record linked to the new case, with no
                            // fields set other than its case id.
                            optimization.save();
                            // Opening phase change entry for the initial phase and probability. It
                            // is valid from today up to a fixed far-future end date.
                            final BusinessCasePhaseChangeLog phaseChange = new BusinessCasePhaseChangeLog();
                            phaseChange.setCode("");
                            phaseChange.setBusinessCaseId(newBusinessCase.getId());
                            phaseChange.setPhaseId(newBusinessCase.getCurrentPhaseId());
                            phaseChange.setProbability(newBusinessCase.getProbability());
                            phaseChange.setValidFrom(SfaDate.getToday());
                            phaseChange.setValidTo(new SfaDate(9999, 11, 31));
                            phaseChange.setState(EntityState.Active);
                            phaseChange.save();
                            // Opens the editor for the newly saved case.
                            getActivity().startActivity(new BusinessCaseEditActivity.ActivityIntent(getActivity(), newBusinessCase.getId()).asIntent());
                        } else {
                            // The warning includes both counts, so the log shows which
                            // configuration is missing.
                            LogMessage.logWarning("Unable to create a new business case, data not configured correctly. " + businessCaseTypes.size() + " types found. " + businessCasePhases.size() + " phases found.");
                            // Tells the user the case could not be created, shown through the
                            // activity's fragment manager.
                            InformationDialog.newInstance(null, getActivity().getString(R.string.business_case), getActivity().getString(R.string.new_business_case_error), getActivity().getString(R.string.ok)).show(getActivity().getSupportFragmentManager(), "Error");
                        }
                    }
                }
            }
        }
        // Called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMenuId() {
        return Integer.toString(MENU_ID);
    }

    /**
     * Finds the items list in the fragment's view by listResId.
     */
    private AbsListView findList() throws Exception {
        final View list = getView().findViewById(listResId.value());
        // Returns null when no such view exists or the view is not an AbsListView; every caller
        // checks for null.
        return list instanceof AbsListView ? (AbsListView)list : null;
    }
}
