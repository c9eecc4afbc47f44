/*
 * Shows the diagnostics preference screen and runs the action tied to each clicked preference.
 * Update, backup, reset and send each start an async task with this activity as listener plus a
 * tag, and each shows a non-cancelable progress dialog. onTaskFinished dismisses that dialog and
 * toasts the result; after a successful update it also launches installation of the downloaded
 * APK. Reset goes through a managed dialog whose apply button stays disabled until a confirm code
 * is typed. The load test screen is behind a password dialog unless its service already runs.
 */
package cz.solmetro.sfa.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.amber.ui.logmessage.LogMessageActivity;
import cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionListActivity;
import cz.solmetro.amber.utils.EnvironmentUtils;
import cz.solmetro.amber.utils.IAsyncTaskListener;
import cz.solmetro.amber.utils.IntentUtils;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

import java.io.File;

public class SettingsActivity extends PreferenceActivity implements IAsyncTaskListener {
    /**
     * Tags passed to each task and handed back in onTaskFinished; only the update tag triggers a
     * follow-up step.
     */
    private static final String UPDATE_APP_TASK_IDENTIFICATOR = "UpdateApp";
    private static final String BACKUP_DATA_TASK_IDENTIFICATOR = "BackupData";
    private static final String RESET_DATA_TASK_IDENTIFICATOR = "ResetData";
    private static final String SEND_DATA_TASK_IDENTIFICATOR = "SendData";
    /**
     * Request code matched in onRequestPermissionsResult to resume the update.
     */
    private static final int PERMISSION_REQUEST_UPDATE_APP = 0;

    // Progress dialog
    private ProgressDialog _progressDialog;

    // Watcher attached to the confirm text of the reset data dialog
    private TextWatcher _confirmTextWatcher;

    // ActionBar
    private AppCompatDelegate _delegate;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Install the AppCompat view factory so the toolbar can be used
        // in the preference activity.
        getDelegate().installViewFactory();
        // The delegate gets onCreate before the platform super call, right after its view factory
        // is installed.
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);


        // Disable orientation change
        EnvironmentUtils.disableOrientationChange(this);

        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        // Loads the entries whose keys onPreferenceTreeClick dispatches on.
        addPreferencesFromResource(R.xml.preference_diagnostics);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The running task is not cancelled. When it finishes, dismissProgressDialog finds the
        // field null and does nothing.
        dismissProgressDialog();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Id of the reset data dialog
        int keyValue = 0;
        // Preferences without a key get the platform's default handling.
        if (preference.getKey() == null)
            return super.onPreferenceTreeClick(preferenceScreen, preference);

        // Run the action that belongs to the clicked preference
        if (preference.getKey().equals("update_application")) {
            updateApplication();
            return true;
        } else if (preference.getKey().equals("backup_data")) {
            backupData();
            return true;
        } else if (preference.getKey().equals("reset_data")) {
            // The id 0 passed here is the one onCreateDialog builds and onPrepareDialog resets.
            showDialog(keyValue);
            return true;
        } else if (preference.getKey().equals("send_data")) {
            sendData();
            return true;
        } else if (preference.getKey().equals("show_uncaught_exception_list")) {
            Intent uncaughtExceptionIntent = new Intent(this, UncaughtExceptionListActivity.class);
            startActivity(uncaughtExceptionIntent);

            return true;
        } else if (preference.getKey().equals("show_log_message_list")) {
            Intent logMessageIntent = new Intent(this, LogMessageActivity.class);
            startActivity(logMessageIntent);

            return true;
        }else if (preference.getKey().equals("load_test")) {
            openLoadTest();

            return true;
        } else if (preference.getKey().equals("location_info")) {
            Intent loactionIntent = new Intent(this, LocationTrackingInfo.class);
            startActivity(loactionIntent);

            return true;
        }

        // Keys with no action above get the platform's default handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void openLoadTest() {
        // A running load test skips the password prompt and opens its screen directly.
        if (SyncLoadTestService.isRunning()){
            Intent loactionIntent = new Intent(this, LoadTestActivity.class);
            startActivity(loactionIntent);
        }
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.loadtest_pwd_dialog, null);

            builder.setView(view);
            builder.setTitle(R.string.load_test);
            builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed text must match a fixed value exactly. Anything else only shows a
                    // toast, and the dialog closes either way.
                    String password = ((TextView)view.findViewById(R.id.txtConfirmText)).getText().toString();
                        if("login2222".equals(password)){
                            Intent loactionIntent = new Intent(SettingsActivity.this, LoadTestActivity.class);
                            startActivity(loactionIntent);
                        }else
                            ScreenUtils.showToast(SettingsActivity.this, R.string.loadtest_confirm_message_wrong);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            builder.create().show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Called once for id 0. The platform keeps the dialog and reuses it on later showDialog
        // calls, so the reset for each showing happens in onPrepareDialog.
        if (id == 0) {
            // Dialog Builder
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.reset_data_dialog, null);

            builder.setView(view);
            builder.setTitle(R.string.reset_data);
            builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The checkbox is read from the view captured at creation, which is the view
                    // the reused dialog keeps showing.
                    boolean deletePhotos
                            = ((CheckBox)view.findViewById(R.id.chbDeleteImages)).isChecked();

                    resetData(deletePhotos);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            return builder.create();
        }

        return super.onCreateDialog(id, args);
    }

    @Override
    @Deprecated
    protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        if (id == 0) {
            // Uncheck the checkbox; the apply button is enabled only when the confirm text equals 1234
            ((CheckBox)dialog.findViewById(R.id.chbDeleteImages)).setChecked(false);

            EditText text = (EditText)dialog.findViewById(R.id.txtConfirmText);
            // android.R.id.button1 is the positive apply button; it starts disabled on every
            // showing.
            dialog.findViewById(android.R.id.button1).setEnabled(false);
            text.setText("");

            // The same EditText survives across showings, so the previous watcher is removed
            // before a new one is added. Otherwise the watchers would pile up.
            if (_confirmTextWatcher != null)
                text.removeTextChangedListener(_confirmTextWatcher);
            _confirmTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Exact match only: typing 123 leaves apply disabled, 1234 enables it, and
                    // 12345 disables it again.
                    dialog.findViewById(android.R.id.button1).setEnabled(s.toString().equals("1234"));
                }
            };
            text.addTextChangedListener(_confirmTextWatcher);
        }

        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onTaskFinished(String identificator, ResultCollection results) {
        // Every task ends here, whatever its tag.
        dismissProgressDialog();

        // The results' descriptions are toasted for success and error alike.
        ScreenUtils.showToast(this, results.getDescriptions());

        if (results.isSuccess() && identificator.equals(UPDATE_APP_TASK_IDENTIFICATOR)) {
            // The APK path is looked up again from the sync manager rather than taken from the
            // result.
            File localApk = Application.getInstance().getSyncManager().getLocalApkFile();

            IntentUtils.startUpdate(this, localApk);
        }
    }

    private void updateApplication() {
        // Check for WRITE_EXTERNAL_STORAGE permission
        if(!PermissionUtils.checkWriteExternalPermission(this)){
            // Requests the permission and stops. The update restarts from
            // onRequestPermissionsResult once the user answers.
            requestPermissions(new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_UPDATE_APP);

            // Continue after user response in "onRequestPermissionsResult"
            return;
        }

        // Reached only with the permission granted.
        UpdateAppTask updateAppTask = new UpdateAppTask(this);

        updateAppTask.setListener(this);
        updateAppTask.setIdentificator(UPDATE_APP_TASK_IDENTIFICATOR);

        // The dialog is up before execute, so it exists before the task can report back.
        showProgressDialog(getString(R.string.update_application));
        updateAppTask.execute();
    }

    private void backupData() {
        BackupDataTask backupDataTask = new BackupDataTask();

        backupDataTask.setListener(this);
        backupDataTask.setIdentificator(BACKUP_DATA_TASK_IDENTIFICATOR);

        showProgressDialog(getString(R.string.backup_data));
        backupDataTask.execute();
    }

    private void resetData(boolean deletePhotos) {
        ResetDataTask.Configuration config = new ResetDataTask.Configuration();
        config.deletePhotos = deletePhotos;

        ResetDataTask resetDataTask = new ResetDataTask(this);

        resetDataTask.setListener(this);
        resetDataTask.setIdentificator(RESET_DATA_TASK_IDENTIFICATOR);

        showProgressDialog(getString(R.string.reset_data));
        // The configuration is the single parameter that ResetDataTask reads as configurations[0].
        resetDataTask.execute(config);
    }

    private void sendData() {
        SendDataTask sendDataTask = new SendDataTask(this);

        sendDataTask.setListener(this);
        sendDataTask.setIdentificator(SEND_DATA_TASK_IDENTIFICATOR);

        showProgressDialog(getString(R.string.send_data));
        sendDataTask.execute();
    }

    private void showProgressDialog(String message) {
        // Not indeterminate and not cancelable, so the user cannot close it. Only
        // dismissProgressDialog does, from onTaskFinished or onPause.
        _progressDialog = ProgressDialog.show(
                this,
                message, getString(R.string.please_wait), false, false);
    }

    private void dismissProgressDialog() {
        // Clears the field after dismissing, so onPause and onTaskFinished may both call this in
        // either order.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Goes through the delegate so the layout is set by AppCompat rather than by the platform
        // PreferenceActivity.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    private void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    private AppCompatDelegate getDelegate() {
        // Created lazily because onCreate reaches it before super.onCreate; every forwarder shares
        // this one instance.
        if (_delegate==null) {
            _delegate = AppCompatDelegate.create(this, null);
        }

        return _delegate;
    }

    /**
     * Handle result from request permission to WRITE_EXTERNAL_STORAGE
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_UPDATE_APP:
                // An empty grant array, as returned when the request is interrupted, counts as a
                // denial and shows the alert.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls updateApplication again, which checks the permission once more before
                    // starting the task.
                    updateApplication();

                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.permission_write_storage_denied)
                            .setMessage(R.string.permission_error_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                break;
        }
    }
}
