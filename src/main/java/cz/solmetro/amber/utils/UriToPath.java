/*
 * Resolves a content or file URI to a file system path, checking the file scheme, then document
 * URIs by provider, then any content URI through the provider's _data column.
 */
package cz.solmetro.amber.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked URI: a file URI, a document of the external storage, downloads or
 * media providers, or a content URI whose provider tells its _data column; null when none does.
 */
public final class UriToPath {
    private UriToPath() {
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as "primary:DCIM/a.jpg" splits into the type before the first
            // colon and the rest; an id without a colon gives a single element.
            String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path, and a rest is required, so an id of
                    // just "primary" yields null.
                    return "primary".equalsIgnoreCase(docId[0]) && docId.length > 1
                            ? Environment.getExternalStorageDirectory() + "/" + docId[1] : null;
                case "com.android.providers.downloads.documents":
                    if ("raw".equals(docId[0])) {
                        return docId[1];
                    }
                    // The last element is the numeric row id, whether or not the id had a prefix.
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId[docId.length - 1])), null, null);
                case "com.android.providers.media.documents":
                    // The prefix picks the media collection; any other prefix searches the general
                    // files table.
                    Uri contentUri = "image".equals(docId[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(docId[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(docId[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external");
                    return getDataColumn(context, contentUri, "_id=?", new String[]{docId[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // The cursor is closed by try-with-resources; a null cursor or an empty result falls
        // through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // getColumnIndex gives -1 when the provider lacks the column, which yields null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // a provider without a _data column
        }
        return null;
    }
}
