/*
 * Builds the documents list shown when editing a business case. A ProgressControl loads
 * BusinessCaseEditDocumentsContent from the bag and listens to a packed watchdog: the caller's
 * watchdog plus a local-broadcast receiver for Blob saves. Each document row shows its original
 * name and creation date, with display and send actions and a delete action that is hidden unless
 * the case is editable. The selected row position lives in a bag item, where -1 means nothing is
 * selected, and changes to it are announced to the list. An add button, also hidden unless the
 * case is editable, opens a system file chooser.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl2;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.dialogs.CustomerContactSelectDialog;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

/**
 * All behaviour comes from the control tree that createControl builds and hands to ControlWrap.
 */
public class BusinessCaseEditDocumentsControl extends ControlWrap {

    public BusinessCaseEditDocumentsControl(Value<FragmentActivity> activity,
                                            Value<Fragment> fragment,
                                            Value<Bag> bag,
                                            Value<UUID> businessCaseId,
                                            Watchdog watchdog) {
        // Creates the two bag items under fixed keys: the selected position, defaulting to -1, and
        // the documents content, built lazily from businessCaseId.
        this(activity, fragment, bag, businessCaseId, watchdog,
                new BagItem<Integer>(bag, () -> "BusinessCaseEditActivitiesControl.Selected", Integer.class, () -> -1),
                new BagItem<BusinessCaseEditDocumentsContent>(bag, () -> "BusinessCaseEditDocumentsContent", BusinessCaseEditDocumentsContent.class, () -> new BusinessCaseEditDocumentsContent(businessCaseId)));
    }

    /**
     * The bag items arrive as parameters here because the call to super must come first, so they
     * cannot be created as locals before the control is built.
     */
    private BusinessCaseEditDocumentsControl(Value<FragmentActivity> activity,
                                             Value<Fragment> fragment,
                                             Value<Bag> bag,
                                             Value<UUID> businessCaseId,
                                             Watchdog watchdog,
                                             BagItem<Integer> selected,
                                             BagItem<BusinessCaseEditDocumentsContent> documents) {
        super(createControl(activity, fragment, bag, businessCaseId, watchdog, selected, documents));
    }

    /**
     * Static so it can run inside the super(...) call before the instance exists; all state it
     * shares is held in the bag items and suppliers passed in.
     */
    private static ProgressControl createControl(Value<FragmentActivity> activity,
                                                 Value<Fragment> fragment,
                                                 Value<Bag> bag,
                                                 Value<UUID> businessCaseId,
                                                 Watchdog watchdog,
                                                 BagItem<Integer> selected,
                                                 BagItem<BusinessCaseEditDocumentsContent> documents) {
        // The Watchdog.Pack gives the ProgressControl's target to both the caller's watchdog and
        // the Blob-save receiver, so either source can announce a change.
        return new ProgressControl(
                () -> activity.value(),
                bag,
                () -> "d76ac7f5-9046-429f-a2f2-82e487f985aa",
                documents,
                new Watchdog.Pack(
                        watchdog,
                        // announces whenever a Blob is saved
                        new Watchdog() {
                            // Remembers the current registration so a repeated watch() can
                            // unregister it before registering a new one.
                            private BroadcastReceiver receiver;

                            @Override
                            public void watch(Target target) throws Exception {
                                // Without this step each watch() call would leave an extra
                                // receiver registered, and one Blob save would announce several
                                // times.
                                if (receiver != null) {
                                    LocalBroadcastManager.getInstance(activity.value()).unregisterReceiver(receiver);
                                }
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        try {
                                            // onReceive cannot throw checked exceptions, so a
                                            // failing announce is logged and the broadcast is
                                            // otherwise ignored.
                                            target.announce();
                                        } catch (Exception e) {
                                            LogMessage.logException(e);
                                        }
                                    }
                                };
                                // The receiver replaces any earlier one on every watch() call and is
                                // filtered to save broadcasts for Blob only.
                                LocalBroadcastManager.getInstance(activity.value()).registerReceiver(
                                        receiver,
                                        UnitOfWork.createSaveIntentFilter(Blob.class));
                            }
                        }),
                new AddNewEntityControl(
                        activity,
                        new WatchdogControl(
                                new DataListControl2<>(
                                        () -> activity.value(),
                                        () -> documents.value().data(),
                                        () -> selected.value(),
                                        (DataListControl2.SelectedItem selection) -> { selected.put(selection.position()); },
                                        new StandardListItemControl(
                                                new SkuPreviewListItemControl<>(
                                                        () -> activity.value(),
                                                        new DefaultActionBarPreparedListItemControl<>(
                                                                new DetailsListItemControl<BusinessCaseEditDocumentsContent.Item>(
                                                                        new MainTextListItemControl<>((BusinessCaseEditDocumentsContent.Item entry) -> entry.originalName),
                                                                        new InfoTextListItemControl<>(new DateString<>(() -> activity.value(), (BusinessCaseEditDocumentsContent.Item entry) -> entry.dateCreated))
                                                                )
                                                        ),
                                                        (BusinessCaseEditDocumentsContent.Item entry) -> entry.id
                                                ),
                                                integer -> integer.equals(selected.value()),
                                                new IterableOf<>(
                                                        new StandardListItemAction<>(
                                                                activity,
                                                                R.drawable.ic_information_no_circle,
                                                                R.string.activities_display,
                                                                (BusinessCaseEditDocumentsContent.Item entry) -> new ControlState.Enabled(),
                                                                (BusinessCaseEditDocumentsContent.Item entry) -> {
                                                                    // Opens the document by its Blob id; the id is
                                                                    // copied from the entry before the call.
                                                                    UUID id = entry.id;
                                                                    // The literal 1 is passed to startPresentation
                                                                    // unchanged.
                                                                    PresentationActivity.startPresentation(activity.value(), id, 1);
                                                                }),
                                                        new StandardListItemAction<>(
                                                                activity,
                                                                R.drawable.ic_mail_into,
                                                                R.string.send,
                                                                (BusinessCaseEditDocumentsContent.Item entry) -> new ControlState.Enabled(),
                                                                (BusinessCaseEditDocumentsContent.Item entry) -> {
                                                                    // The Blob and the business case are loaded at the
                                                                    // time of the action, not when the list was built.
                                                                    UUID id = entry.id;
                                                                    Blob blob = (Blob) SfaApp.getInstance().getDao(Blob.class).load(id);
                                                                    BusinessCase bc = (BusinessCase) SfaApp.getInstance().getDao(BusinessCase.class).load(businessCaseId.value());
                                                                    // When the customer has no email contacts, the blob
                                                                    // is shared with an empty recipient list. Otherwise
                                                                    // the user picks contacts first and the share runs
                                                                    // only from the dialog callback, with the chosen
                                                                    // contacts.
                                                                    if (bc.getCustomer().getEmailContacts().size() == 0) {
                                                                        new CheckedShareBlobs(
                                                                                activity,
                                                                                Collections.emptyList(),
                                                                                Collections.singletonList(blob))
                                                                                .execute(null);
                                                                    } else {
                                                                        // The dialog goes to the fragment's child fragment
                                                                        // manager when a fragment supplier was given, and to
                                                                        // the activity's support fragment manager when
                                                                        // fragment is null.
                                                                        CustomerContactSelectDialog.newInstance(
                                                                                bc.getCustomerId(),
                                                                                contacts -> {
                                                                                    new CheckedShareBlobs(
                                                                                            activity,
                                                                                            contacts,
                                                                                            Collections.singletonList(blob))
                                                                                            .execute(null);
                                                                                })
                                                                                .show(
                                                                                        fragment != null ? fragment.value().getChildFragmentManager() : activity.value().getSupportFragmentManager(),
                                                                                        "contact_dialog");
                                                                    }
                                                                })
                                                ),
                                                new IterableOf<>(
                                                        new DangerousListItemAction<>(
                                                                activity,
                                                                R.drawable.ic_navigate_cross,
                                                                R.string.delete,
                                                                new ControlState.EnabledHidden<>((BusinessCaseEditDocumentsContent.Item entry) -> new IsBusinessCaseEditable().apply(businessCaseId.value())),
                                                                (BusinessCaseEditDocumentsContent.Item entry) -> {
                                                                    // Id and name are copied out of the entry so the
                                                                    // confirmation callback works on these values rather
                                                                    // than on the list row.
                                                                    UUID id = entry.id;
                                                                    String originalName = entry.originalName;
                                                                    // The dialog title is the document's original name.
                                                                    // The negative handler does nothing, so nothing
                                                                    // changes unless the user confirms.
                                                                    Confirmation.Args args = new Confirmation.Args(
                                                                            originalName,
                                                                            activity.value().getString(R.string.delete_confirmation),
                                                                            activity.value().getString(R.string.delete_confirmation_positive),
                                                                            activity.value().getString(R.string.delete_confirmation_negative),
                                                                            v -> {
                                                                                // The Blob is loaded again by id inside the callback
                                                                                // because the confirmation may run some time after
                                                                                // the row was shown.
                                                                                Blob blob = (Blob) SfaApp.getInstance().getDao(Blob.class).load(id);
                                                                                // The record is kept and only marked Inactive;
                                                                                // saving it goes through the DAO like any other Blob
                                                                                // save.
                                                                                blob.setState(EntityState.Inactive);
                                                                                blob.save();
                                                                                // The local copy is located by the blob's unique
                                                                                // name under the public storage path and deleted
                                                                                // only if it exists, so a missing file is not an
                                                                                // error.
                                                                                File file = new File(SfaApp.PUBLIC_STORAGE_PATH + File.separator + blob.getUniqueName());
                                                                                if (file.exists()) file.delete();
                                                                                // Clearing the selection changes the observed bag
                                                                                // item, and the WatchdogControl then announces so
                                                                                // the list redraws with nothing selected.
                                                                                selected.put(-1);
                                                                            },
                                                                            v -> {
                                                                            });
                                                                    Confirmation confirmation = new Confirmation();
                                                                    confirmation.setArguments(args.asBundle());
                                                                    confirmation.show(activity.value().getSupportFragmentManager(), "ConfirmationDialog");
                                                                })
                                                ),
                                                entry -> {
                                                    // Each row gets a new ColorDrawable in the library's
                                                    // white01 color, read from the activity's resources
                                                    // on every call.
                                                    ColorDrawable cd;
                                                    cd = new ColorDrawable(ContextCompat.getColor(
                                                            activity.value(), cz.solmetro.amber.R.color.white01));
                                                    return cd;
                                                }
                                        )
                                ),
                                observeTarget -> selected.observe(v -> observeTarget.announce(), false)),
                        new ControlState.EnabledHidden2(() -> new IsBusinessCaseEditable().apply(businessCaseId.value())),
                        v -> {
                            // Any MIME type is accepted, and the picker starts in the folder from
                            // SfaPreferences. CATEGORY_OPENABLE limits results to content that can
                            // be opened as a stream. The case id is attached as an extra.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setDataAndType(Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()), "*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.putExtra("BusinessCaseId", businessCaseId.value());
                            // The chooser result returns with request code 44 to the fragment when
                            // a fragment supplier is present, and to the activity otherwise.
                            try {
                                if (fragment != null) {
                                    fragment.value().startActivityForResult(Intent.createChooser(intent, activity.value().getString(R.string.select_file)), 44);
                                } else {
                                    activity.value().startActivityForResult(Intent.createChooser(intent, activity.value().getString(R.string.select_file)), 44);
                                }
                            } catch (ActivityNotFoundException ex) {
                                // ActivityNotFoundException means no app can handle the request,
                                // so the user gets a toast instead of a crash.
                                ScreenUtils.showToast(activity.value(), R.string.no_file_manager_error);
                            }
                        }
                ));
    }

}
