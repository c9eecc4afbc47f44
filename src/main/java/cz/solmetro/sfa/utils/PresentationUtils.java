/*
 * Chooses a list thumbnail for a presentation item and builds the intent that opens a document
 * step in another app. setThumbnailImageByType sets an ImageView from the item type, making a
 * preview from the file path for images and videos when it can. getIntentByType turns a step's
 * type flags into an ACTION_VIEW intent that shares the local file through the app's FileProvider.
 * getMimeType supplies the content type from the file extension for Excel and Word files.
 */
package cz.solmetro.sfa.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PresentationItemType;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.io.File;

public class PresentationUtils {

    /**
     * Document types get a fixed drawable, and any type not listed falls to the default branch,
     * which shows the video icon.
     */
    public static void setThumbnailImageByType(ImageView holder, PresentationItemType type, String filePath) {
        switch (type) {
            case PDF:
                holder.setImageResource(R.drawable.pdf);
                break;
            case WORD:
                holder.setImageResource(R.drawable.word);
                break;
            case EXCEL:
                holder.setImageResource(R.drawable.excel);
                break;
            case PPT:
                holder.setImageResource(R.drawable.powerpoint);
                break;
            case IMAGE:
                // A null or empty path shows the generic photo icon instead of decoding; otherwise
                // the bitmap is decoded with a requested size of 128 by 128.
                if (filePath == null || filePath.length() <= 0) {
                    holder.setImageResource(R.drawable.ic_list_photo);
                    break;
                }
                Bitmap thumbnail = BitmapUtils.decodeSampledBitmapFromFile(filePath, 128, 128);
                holder.setImageBitmap(thumbnail);
                break;
            case VIDEO:
                // A null path skips thumbnail creation, and a failed extraction also leaves the
                // bitmap null, so both cases end on the video drawable.
                Bitmap video = filePath == null ? null : ThumbnailUtils.createVideoThumbnail(
                        filePath,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                if (video != null) {
                    holder.setImageBitmap(video);
                } else {
                    holder.setImageResource(R.drawable.video);
                }
                break;
            default:
                holder.setImageResource(R.drawable.video);
                break;
        }
    }

    /**
     * A null blob passes a null path on to the string overload.
     */
    public static Intent getIntentByType(PresentationActivity.PresentationStep step, Blob blob) {
        String localPath = null;
        if (blob != null) {
            localPath = blob.getLocalPath();
        }
        return getIntentByType(step, localPath);
    }

    public static Intent getIntentByType(PresentationActivity.PresentationStep step, String localPath) {
        // The flags are tested in the order PDF, PowerPoint, Excel, Word, and the first true one
        // decides the type; a step with none of them gets null. Each matching branch builds a File
        // from localPath, so the path must not be null there.
        if (step.isPdf) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(
                    FileProvider.getUriForFile(SfaApp.getContext(), SfaApp.getContext().getPackageName() + ".fileprovider", new File(localPath))
                    , "application/pdf");
            // The URI grants let the receiving app open the file through the provider's content
            // URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return i;
        } else if (step.isPpt) {
            Intent i = new Intent(Intent.ACTION_VIEW);

            i.setDataAndType(
                    FileProvider.getUriForFile(SfaApp.getContext(), SfaApp.getContext().getPackageName() + ".fileprovider", new File(localPath))
                    , "application/vnd.ms-powerpoint");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return i;
        } else if (step.isExcel) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The type comes from the path's extension, so "report.xlsx" yields whatever the map
            // holds for "xlsx". An extension the map doesn't know gives null, which falls back to
            // the older Excel type.
            String mimeType = getMimeType(localPath);
            if (mimeType == null) {
                mimeType = "application/vnd.ms-excel";
            }
            i.setDataAndType(
                    FileProvider.getUriForFile(SfaApp.getContext(), SfaApp.getContext().getPackageName() + ".fileprovider", new File(localPath))
                    , mimeType);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return i;
        } else if (step.isWord) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            String mimeType = getMimeType(localPath);
            if (mimeType == null) {
                mimeType = "application/msword";
            }
            i.setDataAndType(
                    FileProvider.getUriForFile(SfaApp.getContext(), SfaApp.getContext().getPackageName() + ".fileprovider", new File(localPath))
                    , mimeType);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return i;
        }
        return null;
    }

    /**
     * Calling toString on a null url throws, so callers must pass a path. The result is null when
     * the map has no entry for the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
