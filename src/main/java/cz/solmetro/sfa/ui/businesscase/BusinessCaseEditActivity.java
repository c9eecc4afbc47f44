/*
 * Screen for editing one business case, whose id travels in the launching Intent as a Serializable
 * extra written and read by ActivityIntent. feature() hands BusinessCaseEditFeature suppliers for
 * the activity, its bag and the case id, so each is fetched only when the feature asks.
 * onActivityResult takes a file the user picked, stores a copy as a Blob of a fixed type attached
 * to the case, and reports any failure with a toast.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.UriToPath;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.OrgUnitSettings;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class BusinessCaseEditActivity extends ControlActivityBase {

    public static final class ActivityIntent implements IntentEx {
        /**
         * The extra key is this class's fully qualified name, so it cannot clash with extras set
         * elsewhere.
         */
        private static final String EXTRA_BUSINESS_CASE_ID = "cz.solmetro.sfa.ui.businesscase.BusinessCaseEditActivity.ActivityIntent.BusinessCaseId";

        private final Intent intent;

        /**
         * Builds a new intent aimed at this activity and stores the case UUID in it.
         */
        public ActivityIntent(Context context, UUID businessCaseId) {
            this(new Intent(context, BusinessCaseEditActivity.class));
            intent.putExtra(EXTRA_BUSINESS_CASE_ID, businessCaseId);
        }

        /**
         * Wraps an existing intent, such as the activity's own, so its case id can be read back.
         */
        private ActivityIntent(Intent intent) {
            this.intent = intent;
        }

        public UUID businessCaseId() {
            // Returns null when the intent carries no such extra.
            return (UUID) intent.getSerializableExtra(EXTRA_BUSINESS_CASE_ID);
        }

        // IntentEx implementation
        @Override
        public Intent asIntent() {
            return intent;
        }
    }


    @Override
    protected Feature feature() throws Exception {
        BusinessCaseEditActivity activity = this;
        // The case id is read from the current intent each time the supplier runs, not once when
        // feature() is called.
        return new BusinessCaseEditFeature(() -> this, () -> activity.bag(), () -> new ActivityIntent(this.getIntent()).businessCaseId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with RESULT_OK is handled here; every other result goes straight
        // to the super call at the end.
        if ((requestCode == 44) && (resultCode == RESULT_OK)) {
            try {

                UUID businessCaseId = new ActivityIntent(getIntent()).businessCaseId();
                BusinessCase businessCase = (BusinessCase) SfaApp.getInstance().getDao(BusinessCase.class).load(businessCaseId);

                Uri uri = data.getData();
                // A URI that cannot be turned into a file path is logged with its text and
                // reported to the user, and no blob is created.
                String path = UriToPath.getPath(this, uri);

                if (path == null) {
                    LogMessage.logWarning(("Unknown URI: " + uri.toString()));
                    ScreenUtils.showToast(this, R.string.file_load_error);
                } else {
                    File file = new File(path);

                    // The blob is attached to the business case loaded above, whose customer's
                    // area later sets the compression.
                    Blob blob = new Blob(businessCase);

                    // Every file attached here gets the same blob type, loaded by this fixed id.
                    BlobType blobType = (BlobType) SfaApp.getInstance().getDao(BlobType.class).load(UUID.fromString("1854eb64-41a8-4412-955c-3714602c99f5"));

                    blob.setType(blobType);
                    blob.setId(UUID.randomUUID());
                    // Appending the random id keeps unique names distinct when the same file is
                    // attached twice, for example "plan.pdf_" followed by the new UUID.
                    blob.setUniqueName(file.getName() + "_" + blob.getId().toString());
                    blob.setOriginalName(file.getName());
                    blob.setState(EntityState.Active);
                    blob.setDateCreated(new Date());
                    blob.setSyncState(Blob.SyncState.New);
                    blob.setDescription("");

                    Uri uriForFile = FileProvider.getUriForFile(this, (this.getPackageName() + ".fileprovider"), file);
                    // The MIME type is looked up from the extension of the FileProvider URI; an
                    // unknown extension leaves it null.
                    blob.setContentType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uriForFile.toString())));

                    // Copies the picked file to the blob's local path, applying the photo
                    // compression setting of the customer's area.
                    FileUtils.copy(file, new File(blob.getLocalPath()), OrgUnitSettings.getPhotoCompression(businessCase.getCustomer().getAreaId()));

                    // The blob is saved only after the copy has succeeded, since a failed copy
                    // throws into the catch below.
                    SfaApp.getInstance().getDao(Blob.class).save(blob);
                }
            } catch (Exception e) {
                // Any failure above, whether a load, the copy or the save, is logged and reported
                // with the same toast as an unknown path.
                LogMessage.logException(e);
                ScreenUtils.showToast(this, R.string.file_load_error);

            }
        }
        // Runs for every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
