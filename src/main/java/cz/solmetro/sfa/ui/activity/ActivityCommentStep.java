/*
 * Provides one realization step: it shows or edits the activity's description and manages its file
 * attachments. The host activity must implement IRealizationActivity, which is checked in
 * onAttach; it supplies the ActivitySfa entity that this step reads from and writes to. Files are
 * picked through the system chooser, stored as Blob rows and copied to local storage, then listed
 * through ActivityDocumentAdapter. The list is refreshed on resume and after each change. Checked
 * documents are deleted only after a confirmation dialog calls back, by marking each blob
 * Inactive. save copies the edited text into the entity and persists it.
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

import androidx.annotation.Nullable;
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
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An activity comment step fragment
 */
public class ActivityCommentStep extends FragmentBase implements IRealizationStep, ConfirmationDialogFragment.Listener  {
    /**
     * Request code matched in onActivityResult to recognise the file picker's result.
     */
    private final static int FILE_SELECT_CODE = 0;
	/**
	 * Set in onAttach; every later callback relies on it being non-null.
	 */
	private IRealizationActivity _realizationActivity;
	private TextView emptyView;
	/**
	 * Held only in a field, so an instance built through the empty constructor has none and
	 * getTitle falls back to the default title.
	 */
	private ScenarioStep _step;
	private ListView listView;
	private FloatingActionButton fab;
	private EditText txtCommentEditable;
	private TextView txtComment;
	/**
	 * Created in onViewCreated; onResume's updateList relies on that having happened first.
	 */
	private ActivityDocumentAdapter _adapter;
	
	public static final ActivityCommentStep newInstance(ScenarioStep step) {
		final ActivityCommentStep fragment = new ActivityCommentStep();
		fragment.setStep(step);
        return fragment;
    }

    public ActivityCommentStep() {
        // Required empty public constructor
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement the interface fails here with a message naming the
			// required type, instead of failing later.
			_realizationActivity = (IRealizationActivity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to add the delete-documents item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.activity_comment_step_fragment, container, false);
		// The comment widgets follow the host's read-only flag, while the add button and delete
		// item follow the activity's isReadOnlyRealization.
		final boolean readonly = _realizationActivity.getIsReadOnly();
		txtCommentEditable = (EditText) v.findViewById(R.id.txtCommentEditable);
		txtComment= (TextView) v.findViewById(R.id.txtComment);
		listView = (ListView) v.findViewById(R.id.listView);
		emptyView = (TextView) v.findViewById(R.id.emptyView);

		fab = (FloatingActionButton) v.findViewById(R.id.fab);

		// A layout without the button simply offers no way to add documents.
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

		if (!readonly) {
			txtCommentEditable.setVisibility(View.VISIBLE);
			// Tapping the field toggles the soft keyboard and moves focus to it.
			txtCommentEditable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
						txtCommentEditable.requestFocus();
					}
				}
			});
			txtComment.setVisibility(View.GONE);
		} else {
			txtCommentEditable.setVisibility(View.GONE);
			txtComment.setVisibility(View.VISIBLE);
			// Read-only text is shown in a plain TextView that can scroll when the description is
			// long.
			txtComment.setMovementMethod(new ScrollingMovementMethod());
		}
		listView.setEmptyView(emptyView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Blob documentHolder = _adapter.getItem(position);
				// Tapping a document opens it in the presentation screen by blob id.
				PresentationActivity.startPresentation(ActivityCommentStep.this.getActivity(), documentHolder.getId(), 1);
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		_adapter = new ActivityDocumentAdapter(view.getContext());
		listView.setAdapter(_adapter);
		// All adapters prepared, time to set loaded data for display and other functionality
		txtCommentEditable.setText(_realizationActivity.getActivitySfa().getDescription());
		txtComment.setText(_realizationActivity.getActivitySfa().getDescription());
	}

	@Override
	public void onResume () {
		super.onResume();
		// Refreshing here picks up attachment changes made while the step was not shown.
		updateList();
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides the keyboard when the step is left so it does not stay over the next screen.
			imm.hideSoftInputFromWindow(txtCommentEditable.getWindowToken(), 0);
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item is added in code under a resource id, and its icon is wrapped and tinted white.
		// The item is looked up again by that id to take the tinted icon.
		MenuItem redPlusMenuItem = menu.add(Menu.NONE, R.id.menu_item_delete_all, Menu.NONE, R.string.delete_documents);
		redPlusMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		redPlusMenuItem.setIcon(R.drawable.ic_delete_forever_black_24dp);
		final Drawable wrapDrawable = DrawableCompat.wrap(redPlusMenuItem.getIcon());
		DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.white));
		menu.findItem(R.id.menu_item_delete_all).setIcon(wrapDrawable);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu is prepared, so the delete item is hidden whenever the
		// realization is read-only.
		menu.findItem(R.id.menu_item_delete_all).setVisible(!_realizationActivity.getActivitySfa().isReadOnlyRealization());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_delete_all:
				deleteDocuments();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateList() {
		// Shows the entity's current attachment list; called after every add or delete.
		_adapter.setItems(_realizationActivity.getActivitySfa().getAttachments());
	}

	@Override
	public String getTitle(Context context) {
		return _step != null ? _step.getName() : context.getString(R.string.activity_comment_step_title);
	}

	@Override
	public Integer getIcon() {
		return R.drawable.ic_message;
	}

	@Override
	public void save(IRealizationActivity realizationManager) {
		if (_realizationActivity != null) {
			_realizationActivity.getActivitySfa().setDescription(txtCommentEditable.getText().toString());
			SfaApp.getInstance()
				  .getDao(ActivitySfa.class)
				.save(_realizationActivity.getActivitySfa());
		}
	}

	private void setStep(ScenarioStep step) {
		_step = step;
	}

	@Override
	public boolean canDisplay() {
		// This step sets no conditions: it can always be shown and left, is never empty, has no
		// finish validation or mandatory-task count (null), and never blocks later steps.
		return true;
	}

	@Override
	public boolean canLeave() {
		return true;
	}

	@Override
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		return false;
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity){
		return null;
	}

	@Override
	public Fragment createFragment() {
		return this;
	}

	@Override
	public boolean preventNextSteps(ActivitySfa a) {
		return false;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
		return null;
	}

	/**
	 * Asks for any openable file of any type, starting at the configured default folder. When no
	 * app can handle the request, a toast is shown instead.
	 */
	private void addDocument() {
		final Intent requestFileIntent;
		requestFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		final Uri uri = Uri.parse(SfaPreferences.getDefaultFolderForFilePicker());
		requestFileIntent.setDataAndType(uri, "*/*");
		requestFileIntent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			final Intent chooser = Intent.createChooser(requestFileIntent, getString(R.string.select_file));
			startActivityForResult(chooser, FILE_SELECT_CODE);
		} catch (final ActivityNotFoundException ex) {
			ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
		}
	}

	private void deleteDocuments() {
		// Positions come from the adapter's check state; the actual deletion waits for
		// onPositiveClick. Example: with 3 checked rows the dialog text uses the plural form for
		// 3.
		List<Integer> positions = _adapter.getCheckedPositions();
		if (positions != null && positions.size() > 0) {
			ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, null, getResources().getQuantityString(R.plurals.selected_records, positions.size(), positions.size()),  getString(R.string.delete_documents_confirmation));
			dialogFragment.show(getFragmentManager(), "delete_documents");
		} else {
			ScreenUtils.showToast(getActivity(), getString(R.string.no_selected_documents));
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Only a successful file-picker result is handled; a null data intent or any failure below
		// is caught, logged and reported with a toast.
		if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
			try {
				final Uri uri = data.getData();
				String filePath = UriToPath.getPath(getActivity(), uri);
				// A URI that cannot be turned into a file path is logged and nothing is saved.
				if (filePath == null) {
					filePath = uri.toString();
					LogMessage.logWarning("Unknown URI: " +filePath);
					ScreenUtils.showToast(getActivity(), R.string.file_load_error);
				} else {
					final File selectedFile = new File(filePath);

					// Each blob gets a fresh random id. Its unique name is the file name plus "_"
					// plus that id, for example report.pdf_ followed by the UUID, while the
					// original name is kept separately.
					Blob blob = new Blob(_realizationActivity.getActivitySfa());
					BlobType blobType = SfaApp.getInstance().getDao(BlobType.class)
							.load(CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT);
					blob.setType(blobType);
					blob.setId(UUID.randomUUID());
					blob.setUniqueName(selectedFile.getName() + "_" + blob.getId().toString());
					blob.setOriginalName(selectedFile.getName());
					blob.setState(EntityState.Active);
					blob.setDateCreated(new Date());
					blob.setSyncState(Blob.SyncState.New);
					blob.setDescription("");
					// Get mime type of the file (a generic one for an unknown extension: the column is NOT NULL)
					Uri realFile = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", selectedFile);
					// The extension is read from the FileProvider URI built for the chosen file.
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(realFile.toString()));
					blob.setContentType(mimeType != null ? mimeType : "application/octet-stream");

					// The blob row is saved before the file is copied to its local path.
					SfaApp.getInstance()
						  .getDao(Blob.class)
						  .save(blob);

					// The copy applies the photo compression set for the activity's area.
					FileUtils.copy(selectedFile,new File(blob.getLocalPath()), OrgUnitSettings.getPhotoCompression(_realizationActivity.getActivitySfa().getAreaId()));

					updateList();
				}
			} catch (final Exception ex) {
				LogMessage.logException(ex);
				ScreenUtils.showToast(getActivity(), R.string.file_load_error);
			}
		}
		// The superclass is always called, including for request codes not handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment dialog, UUID code, Integer number) {
		// Checked positions are read again when the user confirms; an empty selection does
		// nothing.
		List<Integer> checked = _adapter.getCheckedPositions();
		if (checked.size() == 0) {
			return;
		}
		for (Integer pos : checked) {
			Blob doc = _adapter.getItem(pos);
			// Deletion is a state change to Inactive saved through the DAO, not a row removal. The
			// file named by the blob's unique name under the public storage path is removed if it
			// exists.
			doc.setState(EntityState.Inactive);
			SfaApp.getInstance().getDao(Blob.class).save(doc);
			File file = new File(SfaApp.PUBLIC_STORAGE_PATH + File.separator + doc.getUniqueName());
			if (file.exists()) {
				file.delete();
			}
		}
		updateList();
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment dialog, UUID code, Integer number) {

	}
}
