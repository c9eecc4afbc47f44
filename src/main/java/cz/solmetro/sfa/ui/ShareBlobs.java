/*
 * Shares stored blobs by email. For each id it loads the Blob and copies its local file to a path
 * built from Blob.picturePath, the blob id and the original name. It then opens a chooser for an
 * email intent carrying the recipients, the default subject and the copies as FileProvider content
 * URIs. Copies that do not exist afterwards are left out silently. The context is read through its
 * Value only when the chooser is started.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A one-shot procedure; the Void argument is ignored.
 */
public final class ShareBlobs implements Procedure<Void> {

    private final Value<Context> context;
    private final Iterable<Text> emails;
    private final Iterable<UUID> blobIds;

    public ShareBlobs(Value<Context> context, Iterable<Text> emails, Iterable<UUID> blobIds) {
        this.context = context;
        this.emails = emails;
        this.blobIds = blobIds;
    }

    public void execute(Void ignore) throws Exception {
        List<File> files = new ArrayList<File>();

        for (UUID blobId : this.blobIds) 
        {
            // The loaded blob must exist, since its id and names are used right away.
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(blobId);
            File tempFile =  new File(FileUtils.getFilenamePath(Blob.picturePath + File.separator + blob.getId(), blob.getOriginalName(), true));
            FileUtils.copy(new File(blob.getLocalPath()), tempFile);
            if (tempFile.exists()) {
                files.add(tempFile);
            }
        }

        // SEND_MULTIPLE is used whenever there is at least one file, even a single one; plain SEND
        // is used when there are none.
        Intent emailIntent = new Intent(files.size() > 0 ? android.content.Intent.ACTION_SEND_MULTIPLE : android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        // Recipients are mapped to strings, and EXTRA_EMAIL is set only when the list is
        // non-empty.
        List<String> recipients = new IterableAsList<String>(new Mapped<>(Text::asString, this.emails));
        if (recipients.size() > 0) 
        {
            String[] recipientArray = new String[recipients.size()];
            recipients.toArray(recipientArray);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientArray); 
        }

        // The default subject comes from Setting and is omitted when null.
        String subject = Setting.getDefaultEmailSubjectMobile();
        if (subject != null) 
        {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }

        if (files.size() > 0) {
            // files are shared as content URIs through the FileProvider
            List<Uri> listPictureUri = new ArrayList<Uri>();
            for(File file : files) {
                // The authority is the package name plus ".fileprovider", and it must match the
                // FileProvider declared for the app.
                listPictureUri.add(FileProvider.getUriForFile(Application.getInstance().getApplicationContext(),
                        Application.getInstance().getApplicationContext().getPackageName() + ".fileprovider",
                        file));
            }
            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, (ArrayList<Uri>)listPictureUri);
        }

        // These grant flags let the receiving app open the attached content URIs.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        this.context.value().startActivity(Intent.createChooser(emailIntent, this.context.value().getString(R.string.client_selection)));


    }

}
