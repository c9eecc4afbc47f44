/*
 * Shows a customer's photos, attachments, presentations and documents as a checkable list, and
 * lets the user open an item, email or delete the checked items, or add a file as a new
 * attachment. A loader fills the shared adapter, and every change in check state calls
 * updateButtonControls to show or hide the send and delete buttons. A file picked through the
 * chooser returns in onActivityResult, where it is copied into local storage and saved as a new
 * Blob. Emailing either sends straight away when the customer has no email contacts or waits for
 * CustomerContactSelectDialog to call back onSendEmailRequested.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.UriToPath;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.CustomerContactSelectDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomerPhotosFragment extends ListFragmentBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<List<CustomerPhotosAdapter.Item>>>, ICustomerProvider, CustomerContactSelectDialog.Listener {

    /**
     * Set in onCreate, either from a hosting ICustomerProvider activity or from the item_id
     * argument; it stays unset when the fragment has no arguments.
     */
    private UUID customerId;

    /**
     * Created in onViewCreated and cleared in onDestroy; it is attached to the list only between
     * onResume and onPause.
     */
    private CustomerPhotosAdapter _adapter;

    private ImageButton btnSendEmail;
    private ImageButton btnDeletePhotos;

    private FloatingActionButton fab;

    /**
     * Request code for the file chooser, matched in onActivityResult to tell a picked file from
     * other results.
     */
    private static final int FILE_SELECT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments the method returns before customerId is set, so later getCustomer
        // calls load with an unset id.
        if (arguments == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ICustomerProvider) {
            customerId = ((ICustomerProvider)activity).getCustomer().getId();
        }
        else {
            if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
                customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_photos_list_fragment, container, false);

        TextView lblTitle = view.findViewById(R.id.photos_title);
        lblTitle.setText(getCustomer().getName());

        btnSendEmail = view.findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(this);

        btnDeletePhotos = view.findViewById(R.id.btnDeletePhotos);
        btnDeletePhotos.setOnClickListener(this);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // Only an editable customer gets the add button; updateButtonControls applies the same
        // rule to the delete button.
        fab.setVisibility(getCustomer().isEditable() ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setDivider(null);
        _adapter = new CustomerPhotosAdapter(getActivity(), true);
        // Every check or uncheck in the adapter comes back through onCheckedChanged so button
        // visibility follows the selection.
        _adapter.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; onCreateLoader ignores the id and always builds a
        // CustomerPhotosLoader for customerId.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        setListAdapter(_adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        _adapter = null;
    }

    @Override
    public Loader<EntityResult<List<CustomerPhotosAdapter.Item>>> onCreateLoader(int id, Bundle args) {
        return new CustomerPhotosLoader(getActivity(), customerId);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<CustomerPhotosAdapter.Item>>> loader) {
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<CustomerPhotosAdapter.Item>>> loader, EntityResult<List<CustomerPhotosAdapter.Item>> data) {
        // A failed load shows an empty list instead of keeping the old items.
        _adapter.setItems(data.isSuccess() ? data.getEntity() : new ArrayList<>());
        updateButtonControls();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtonControls();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // The adapter's view type is an ordinal of ItemType, so it indexes straight into values()
        // to pick the branch.
        CustomerPhotosAdapter.ItemType type = CustomerPhotosAdapter.ItemType.values()[getListAdapter().getItemViewType(position)];
        switch (type){

            case DOCUMENTS:
            case PRESENTATION:
                UUID objectId = _adapter.getItemUid(position);
                PresentationActivity.startPresentation(getActivity(), objectId);
                break;
            case ATTACHMENT:
            case PHOTO:
            case ACTIVITY_PHOTO:
                UUID photoId = _adapter.getItemUid(position);
                // Photos and attachments open by their own id with the extra argument 1, while
                // presentations and documents open by object id alone.
                PresentationActivity.startPresentation(getActivity(), photoId, 1);
                break;
            // The placeholder row starts the same chooser as the floating button, and the result
            // arrives in onActivityResult.
            case NEW_ATTACHMENT:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setDataAndType(Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()), "*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            try {

                Customer customer = this.getCustomer();

                // Get the Uri of the selected file
                Uri uri = data.getData();
                String path = UriToPath.getPath(this.getActivity(), uri);
                // UriToPath can return null for URIs it does not recognise; the URI is logged and
                // the user gets a toast, and no blob is created.
                if (path == null) {
                    LogMessage.logWarning("Unknown URI: " + uri.toString());
                    ScreenUtils.showToast(this.getActivity(), R.string.file_load_error);
                } else {
                    File originFile = new File(path);

                    Blob blob = new Blob(customer);
                    blob.setType(SfaApp.getInstance().getDao(BlobType.class).load(CatalogContainer.BlobTypes.CUSTOMER_ATTACHMENT_TYPE));
                    blob.setId(UUID.randomUUID());
                    // The id suffix keeps unique names apart for files with the same name, e.g.
                    // "report.pdf" becomes "report.pdf_" followed by the new UUID.
                    blob.setUniqueName(originFile.getName() + "_" + blob.getId().toString());
                    blob.setOriginalName(originFile.getName());
                    blob.setState(EntityState.Active);
                    blob.setDateCreated(new Date());
                    blob.setSyncState(Blob.SyncState.New);
                    blob.setDescription("");

                    Uri contentType = FileProvider.getUriForFile(getContext(),
                            getContext().getPackageName() + ".fileprovider",
                            originFile);

                    // The MIME type comes from the extension in the FileProvider URI, so a ".jpg"
                    // file gives "image/jpeg"; an unknown extension leaves the content type null.
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(contentType.toString()));

                    blob.setContentType(type);

                    // Copy file
                    File destFile = new File(blob.getLocalPath());
                    // Compression comes from the org unit settings for the customer's area; the
                    // blob is saved only after this copy returns, so a failed copy leaves no
                    // record.
                    FileUtils.copy(originFile, destFile, OrgUnitSettings.getPhotoCompression(this.getCustomer().getAreaId()));

                    // Save blob
                    SfaApp.getInstance().getDao(Blob.class).save(blob);
                }

            } catch (Exception e) {
                LogMessage.logException(e);
                ScreenUtils.showToast(this.getActivity(), R.string.file_load_error);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing view ids with the fields set in onCreateView.
        if (v.getId() == btnSendEmail.getId()) {
            List<Integer> checkedPositions = _adapter.getCheckedPositions();
            if (checkedPositions != null && checkedPositions.size() > 0) {
                try {
                    Customer customer = this.getCustomer();
                    List<?> emailList = customer.getEmailContacts();
                    // With no email contacts the send goes ahead with an empty address list;
                    // otherwise the dialog collects addresses and calls onSendEmailRequested.
                    if (emailList.size() == 0) {
                        sendEmail(new ArrayList<>());
                    } else {
                        CustomerContactSelectDialog dialog = CustomerContactSelectDialog.newInstance(this, customer.getId());
                        dialog.show(getFragmentManager(), "contact_dialog");
                    }
                } catch (java.sql.SQLException se) {
                    LogMessage.logException(se);
                }
            }
        } else if (v.getId() == btnDeletePhotos.getId()) {
            List<Integer> checkedPositions = _adapter.getCheckedPositions();
            if (checkedPositions != null && checkedPositions.size() > 0) {
                ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newDeleteRecordDialogInstance(
                        this,
                        null,
                        null,
                        getResources().getQuantityString(R.plurals.selected_records, checkedPositions.size(), checkedPositions.size()),
                        getString(R.string.delete_photos_confirmation));

                dialog.show(getFragmentManager(), "delete_photo");
            }
        } else if (v.getId() == fab.getId()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()), "*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), FILE_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                ScreenUtils.showToast(this.getActivity(), R.string.no_file_manager_error);
            }
        }
    }

    /**
     * Gathers the blobs for the checked rows and passes them with the given addresses to
     * CheckedShareBlobs, which gets the activity through a supplier.
     */
    private void sendEmail(List<String> emails){

        List<Integer> checkedPositions = _adapter.getCheckedPositions();
        List<Blob> blobs = new ArrayList<>();

        if (checkedPositions != null && checkedPositions.size() > 0) {
            try {
                for(Integer pos : checkedPositions){
                    int itemViewType = _adapter.getItemViewType(pos);
                    // View types are the ordinals of CustomerPhotosAdapter.ItemType.
                    if (itemViewType == CustomerPhotosAdapter.ItemType.PHOTO.ordinal() || itemViewType == CustomerPhotosAdapter.ItemType.ACTIVITY_PHOTO.ordinal()) {
                        blobs.add((Blob) _adapter.getItem(pos).getObject());
                    } else if (
                        itemViewType == CustomerPhotosAdapter.ItemType.PRESENTATION.ordinal()
                        || itemViewType == CustomerPhotosAdapter.ItemType.DOCUMENTS.ordinal()
                    ) {
                        // A presentation or document row adds the content blob of each of its
                        // items, so one checked row can give several attachments.
                        Presentation presentation = (Presentation) _adapter.getItem(pos).getObject();
                        for(PresentationItem item : presentation.getItems())
                            blobs.add(item.getContentBlob());
                    } else if (itemViewType == CustomerPhotosAdapter.ItemType.ATTACHMENT.ordinal()) {
                        blobs.add((Blob) _adapter.getItem(pos).getObject());
                    }
                }
            }
            catch(java.sql.SQLException se) {
                LogMessage.logException(se);
                ScreenUtils.showToast(getActivity(), R.string.file_load_error);
                // A database error stops the whole send, so nothing is shared with only part of
                // the selection.
                return;
            }
        }

        CheckedShareBlobs sender = new CheckedShareBlobs(() -> CustomerPhotosFragment.this.getActivity(), emails, blobs);
        sender.execute(null);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID objectUid, Integer position) {
        List<Integer> selected = _adapter.getCheckedPositions();
        if (selected.size() == 0)
            return;

        // Delete selected blobs
        for (Integer i : selected) {
            Blob blob = _adapter.getItemBlob(i);
            blob.setState(EntityState.Inactive);
            blob.save();

            // The public copy is found by the blob's unique name, the same name built in
            // onActivityResult.
            File file = new File(SfaApp.PUBLIC_STORAGE_PATH + File.separator + blob.getUniqueName());
            if (file.exists())
                file.delete();
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID objectUid, Integer position) {
    }

    private void updateButtonControls() {
        CustomerPhotosAdapter adapter = _adapter;
        // The adapter is null after onDestroy, so a late check or load callback leaves the buttons
        // as they are.
        if (adapter == null)
            return;

        btnSendEmail.setVisibility(adapter.getCheckedPositions().size() != 0 ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE keeps the buttons' layout space; delete also needs an editable customer, while
        // send needs only a selection.
        btnDeletePhotos.setVisibility(_adapter.getCheckedPositions().size() > 0 && getCustomer().isEditable() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public Customer getCustomer() {
        // Loads the customer from the DAO on each call, so each caller sees the currently stored
        // state.
        return getDao(Customer.class).load(customerId);
    }

    @Override
    public void onSendEmailRequested(CustomerContactSelectDialog sender, List<String> emails) {
        this.sendEmail(emails);
    }
}
