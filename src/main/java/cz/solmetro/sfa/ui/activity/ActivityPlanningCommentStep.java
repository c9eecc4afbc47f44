/*
 * A realization step screen that shows an activity's planning comment and its attached documents.
 * The host must implement IRealizationActivity, which supplies the ActivitySfa that every method
 * reads, and save() writes the edited comment back through the DAO. The comment can be edited only
 * while the activity is PLANNED. Documents are added through the system file picker, copied into a
 * new Blob record, and removed after a confirmation dialog by marking the checked blobs Inactive.
 * onResume reloads both the comment text and the attachment list.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.UriToPath;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivityPlanningCommentStep extends FragmentBase implements IRealizationStep, ConfirmationDialogFragment.Listener {

    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private static final int FILE_SELECT_CODE = 0;

    /**
     * Set only through newInstance. When it is null, getTitle falls back to the default title
     * string.
     */
    private ScenarioStep _step;
    private IRealizationActivity _realizationActivity;
    private ActivityDocumentAdapter _adapter;

    private EditText txtCommentEditable;

    private TextView txtComment;

    private ListView listView;
    private TextView emptyView;
    private FloatingActionButton fab;

    public static final ActivityPlanningCommentStep newInstance(ScenarioStep step){
        ActivityPlanningCommentStep instance = new ActivityPlanningCommentStep();
        instance.setStep(step);
        return instance;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is rethrown with a message naming the interface the host must implement,
            // because later calls rely on _realizationActivity.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_comment_step_fragment, container, false);

        txtCommentEditable = (EditText)view.findViewById(R.id.txtCommentEditable);
        txtComment = (TextView)view.findViewById(R.id.txtComment);

        listView = (ListView)view.findViewById(R.id.listView);
        emptyView = (TextView)view.findViewById(R.id.emptyView);

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        // The button may be absent from the layout. In read-only realizations it is hidden, so no
        // document can be added.
        if (fab != null) {
            if (_realizationActivity.getActivitySfa().isReadOnlyRealization()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addDocument();
                    }
                });
            }
        }

        // Only a PLANNED activity gets the editable field. Any other state shows the plain
        // TextView, made scrollable for long comments.
        if(ActivityState.PLANNED.equals(_realizationActivity.getActivitySfa().getState())){
            txtCommentEditable.setVisibility(View.VISIBLE);
            txtCommentEditable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the field toggles the soft keyboard and moves focus to it.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        txtCommentEditable.requestFocus();
                    }
                }
            });
            txtComment.setVisibility(View.GONE);
        }else {
            txtCommentEditable.setVisibility(View.GONE);
            txtComment.setVisibility(View.VISIBLE);
            txtComment.setMovementMethod(new ScrollingMovementMethod());
        }

        // The empty view takes the list's place whenever the adapter has no items.
        listView.setEmptyView(emptyView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped document by its blob id.
                Blob blob = _adapter.getItem(position);
                PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created after onCreateView has found listView. onResume then fills it
        // through updateList.
        _adapter = new ActivityDocumentAdapter(view.getContext());
        listView.setAdapter(_adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so documents added by the picker and changes made elsewhere
        // appear.
        updateList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any open keyboard bound to the comment field when the step goes to the background.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(txtCommentEditable.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The delete item is added in code rather than from a menu resource, and its icon is
        // tinted white below.
        MenuItem item =  menu.add(0, R.id.menu_item_delete_all, 0, R.string.delete_documents);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_delete_forever_black_24dp);

        // change menu icon color
        Drawable newIcon = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(newIcon, ContextCompat.getColor(getContext(), R.color.white));

        menu.findItem(R.id.menu_item_delete_all).setIcon(newIcon);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Runs each time the menu is prepared, hiding delete for read-only realizations.
        menu.findItem(R.id.menu_item_delete_all).setVisible(!_realizationActivity.getActivitySfa().isReadOnlyRealization());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.menu_item_delete_all){
            deleteDocuments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateList() {
        // Both fields get the same stored description, so calling this replaces any unsaved text
        // in the editable field with the saved value.
        txtCommentEditable.setText(_realizationActivity.getActivitySfa().getPlanningDescription());
        txtComment.setText(_realizationActivity.getActivitySfa().getPlanningDescription());
        _adapter.setItems(_realizationActivity.getActivitySfa().getAttachments());
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        if (_step != null) {
            return _step.getName();
        }
        return context.getString(R.string.activity_comment_step_title);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_message;
    }

    /**
     * The step never counts as empty. The methods below report no mandatory task count and no
     * finish validation result (both null) and never block the next steps, so this step never
     * stops navigation or completion.
     */
    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }

    @Override
    public void save(IRealizationActivity parent) {
        // Reads the editable field even when it is hidden. In that case updateList has filled it
        // with the stored description, so the same value is written back.
        if (_realizationActivity != null) {
            _realizationActivity.getActivitySfa().setPlanningDescription(txtCommentEditable.getText().toString());
            SfaApp.getInstance().getDao(ActivitySfa.class).save(_realizationActivity.getActivitySfa());
        }
    }

    @Override
    public Fragment createFragment() {
        // The step object is itself the fragment shown for the step.
        return this;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    private void addDocument() {

        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any type of content that can be
        // opened as a stream, starting at the folder set in preferences.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()), "*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_file)),
                    FILE_SELECT_CODE);
        }
        catch (android.content.ActivityNotFoundException ex) {
            // With no app to handle the picker intent, only a toast is shown.
            ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
        }

    }

    private void deleteDocuments(){
        // Deletion works on checked rows only. With three checked, the dialog text uses the plural
        // form for 3. With none checked, a toast is shown instead.
        List<Integer> positions = _adapter.getCheckedPositions();
        if(positions != null && positions.size() > 0){
            ConfirmationDialogFragment fragment = ConfirmationDialogFragment
                    .newDeleteRecordDialogInstance(
                            this,
                            null,
                            null,
                            getResources().getQuantityString(R.plurals.selected_records, positions.size(), positions.size()),
                            getString(R.string.delete_documents_confirmation));
            fragment.show(getFragmentManager(), "delete_documents");
        } else {
            ScreenUtils.showToast(getActivity(), getString(R.string.no_selected_documents));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results from the picker are handled, so a cancelled pick does nothing. super is
        // called in every case.
        if (requestCode == FILE_SELECT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try{
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    // A URI that cannot be resolved to a file path is logged as a warning and
                    // reported, and no record is created.
                    String path = UriToPath.getPath(getActivity(), uri);
                    if (path == null) {
                        LogMessage.logWarning("Unknown URI: " + uri.toString());
                        ScreenUtils.showToast(getActivity(), R.string.file_load_error);
                    } else {
                        File file = new File(path);

                        // The blob belongs to the current activity. Its unique name is the file
                        // name, an underscore and the new random id, for example "report.pdf_"
                        // plus the UUID, so two files with the same name get distinct names.
                        Blob blob = new Blob(_realizationActivity.getActivitySfa());
                        blob.setType((BlobType) SfaApp.getInstance().getDao(BlobType.class).load(CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT));
                        blob.setId(UUID.randomUUID());
                        blob.setUniqueName(file.getName()+ "_" + blob.getId().toString());
                        blob.setOriginalName(file.getName());
                        blob.setState(EntityState.Active);
                        blob.setDateCreated(new Date());
                        blob.setSyncState(Blob.SyncState.New);
                        blob.setDescription("");

                        // The FileProvider content URI is used here only to get the extension from
                        // which the MIME type is found.
                        Uri contentUri = FileProvider.getUriForFile(SfaApp.getContext(), SfaApp.getContext().getPackageName() + ".fileprovider", file);

                        String extension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        // A generic type for an unknown extension: the column is NOT NULL.
                        blob.setContentType(mimeType != null ? mimeType : "application/octet-stream");

                        // The record is saved before the file is copied. If the copy fails, the
                        // record is set Inactive and the exception is caught below and reported.
                        SfaApp.getInstance().getDao(Blob.class).save(blob);

                        try {
                            // The copy uses the photo compression set for the activity's area.
                            FileUtils.copy(file, new File(blob.getLocalPath()),
                                OrgUnitSettings.getPhotoCompression(_realizationActivity.getActivitySfa().getAreaId()));
                        } catch (Exception copyEx) {
                            blob.setState(EntityState.Inactive);
                            SfaApp.getInstance().getDao(Blob.class).save(blob);
                            // Rethrowing sends the failure to the outer catch, which logs it and
                            // shows the error toast, and skips updateList.
                            throw copyEx;
                        }

                        // Refreshes only after both the save and the copy succeeded, so the new
                        // document appears.
                        updateList();
                    }
                }
                catch (Exception ex) {
                    LogMessage.logException(ex);
                    ScreenUtils.showToast(getActivity(), R.string.file_load_error);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment fragment, UUID id, Integer operation) {
        // Checked positions are read again when the user confirms. If none are checked, nothing
        // changes.
        List<Integer> positions = _adapter.getCheckedPositions();

        if(positions.size() == 0)
            return;

        for (Integer position:positions
             ) {
            Blob blob = _adapter.getItem(position);
            // A soft delete: the record is kept as Inactive and saved, then the file under
            // PUBLIC_STORAGE_PATH with the blob's unique name is removed if it exists.
            blob.setState(EntityState.Inactive);
            SfaApp.getInstance().getDao(Blob.class).save(blob);
            File f = new File(SfaApp.PUBLIC_STORAGE_PATH +
                    File.separator +
                    blob.getUniqueName());
            if(f.exists())
                f.delete();
        }

        // Reloads the attachments once after the loop, so the deleted documents drop out of the
        // list together.
        updateList();

    }

    /**
     * Declining the confirmation leaves every document unchanged.
     */
    @Override
    public void onNegativeClick(ConfirmationDialogFragment fragment, UUID id, Integer operation) {
    }
}
