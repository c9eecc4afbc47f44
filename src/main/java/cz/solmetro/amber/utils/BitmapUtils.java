/*
 * Loads image files as reduced-size bitmaps and transforms bitmaps in memory. Each file loader
 * decodes twice. A bounds-only pass fills in the image size, a sample-size helper turns that size
 * into a subsampling factor, and a second pass decodes the pixels at that factor. One loader then
 * crops the result to a square thumbnail. Separate helpers scale a bitmap to fit a box and draw a
 * grayscale copy.
 */
package cz.solmetro.amber.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BitmapUtils {
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels, which the
        // sample-size step needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filename, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Scales by the shorter side's ratio. For example, a 4000×3000 image asked for 800×600
        // takes the width-greater branch and gets round(3000/600) = 5, while images already within
        // both limits keep 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqDimension) {
        // Uses only the height, so 4000 tall asked for 500 gives 8; a height under half the
        // request rounds to 0, which BitmapFactory treats like 1.
        return Math.round((float) options.outHeight / (float) reqDimension);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename, int requiredSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, requiredSize);
        options.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(filename, options);

        // extractThumbnail scales and center-crops the decoded image to exactly requiredSize by
        // requiredSize.
        return ThumbnailUtils.extractThumbnail(bm, requiredSize, requiredSize);
    }

    public static Bitmap decodeSampledNonSquareBitmapFromFile(String filename, int requiredMaxSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = calculateInSampleSize(options, requiredMaxSize);
        options.inJustDecodeBounds = false;

        // No crop follows, so the aspect ratio is kept and the size only roughly matches
        // requiredMaxSize.
        return BitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap resize(Bitmap sourceBitmap, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            final float ratio = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
            int width = maxWidth;
            int height = maxHeight;
            // Fits the source into the box while keeping its ratio. For example, 400×200 into
            // 300×300: 1 is not above 2, so the height becomes 300/2 = 150, giving 300×150.
            // Smaller sources are scaled up the same way.
            if ((float) width / (float) height > ratio) {
                width = (int) ((float) height * ratio);
            } else {
                height = (int) ((float) width / ratio);
            }

            return Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
        }

        // A non-positive limit returns the source unchanged.
        return sourceBitmap;
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Zero saturation maps each pixel to gray; the result is a new ARGB_8888 bitmap and the
        // original is left as is.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayScale;
    }
}
