/*
 * Gives file helpers for naming, copying, re-encoding and scaling JPEGs, writing text into the
 * app's files folder and reading the data partition's size. Every copy variant and copyImage
 * writes through an output stream to the target, which is created or overwritten. The plain copy
 * streams bytes through saveStreamToFile, while the quality and image variants decode a Bitmap and
 * compress it.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The text with every character that a file name may not hold replaced by '_'.
     */
    public static String safeName(String name) {
        // Each character other than a letter, digit, dot, underscore or hyphen becomes '_', so "a
        // b/c.jpg" gives "a_b_c.jpg".
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static void copy(File source, File target) throws IOException {
        // try-with-resources closes the input stream here, and saveStreamToFile closes the output
        // stream.
        try (InputStream in = new FileInputStream(source)) {
            saveStreamToFile(in, target);
        }
    }

    /**
     * Copies a file; a JPEG picture is written again at the given quality (0 to 100).
     */
    public static void copy(File source, File target, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decode both returns the bitmap and fills options.outMimeType, which picks the branch
        // below.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        // Files that cannot be decoded and pictures that are not JPEG are copied byte for byte, so
        // quality applies only to JPEGs.
        if (bitmap == null || !"image/jpeg".equals(options.outMimeType)) {
            copy(source, target);
            return;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /**
     * Writes a picture as JPEG of the given quality, scaled down to fit maxSize.
     */
    public static void copyImage(File source, File target, Size maxSize, int quality) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("Not a picture: " + source);
        }
        // The target dimensions come from CameraUtils.getRatioSize, given the bitmap's own size
        // and maxSize; filtering is turned on for the scaling.
        Size size = CameraUtils.getRatioSize(new Size(bitmap.getWidth(), bitmap.getHeight()), maxSize);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
        try (OutputStream out = new FileOutputStream(target)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    public static void saveStreamToFile(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB chunks until read returns -1, and leaves the input stream open for
            // the caller to close.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Writes data to a file of the given name in the application's files folder.
     */
    public static File createFile(Context context, String fileName, String data) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes the text as UTF-8 and replaces any earlier file of that name.
            out.write(data.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * folder/fileName, the folder created first when asked.
     */
    public static String getFilenamePath(String folder, String fileName, boolean createFolder) {
        if (createFolder) {
            // mkdirs also creates any parent folders that are missing.
            new File(folder).mkdirs();
        }
        // For example, "/data/x" and "a.txt" give "/data/x/a.txt"; a folder that already ends in a
        // separator gets a second one.
        return folder + File.separator + fileName;
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Returns the bytes available to the app on the partition that holds
        // Environment.getDataDirectory().
        return stat.getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }
}
