/*
 * Turns an entity into an image drawable loaded from a stored blob, falling back to a supplied
 * error drawable. apply gets the blob id from the entity and loads the Blob record through the
 * application's DAO. It decodes the record's local file sampled toward a square of sizeInDp, then
 * scales the result to the size CameraUtils.getRatioSize derives. A missing record, or a file that
 * fails to decode, is logged as a warning and handed to the error function with the same entity.
 */
package cz.solmetro.amber.ui.base.controls.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.Size;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class BlobDrawable<ENTITY>
        implements Function<ENTITY, Drawable> {

    private final Function<ENTITY, UUID> blobId;
    private final int sizeInDp;
    private final Function<ENTITY, Drawable> error;

    public BlobDrawable(Function<ENTITY, UUID> blobId, int sizeInDp, Function<ENTITY, Drawable> error) {
        this.blobId = blobId;
        this.sizeInDp = sizeInDp;
        this.error = error;
    }

    @Override
    public Drawable apply(ENTITY origin) throws Exception {
        UUID blobId = this.blobId.apply(origin);
        Blob blob = (Blob) Application.getInstance().getDao(Blob.class).load(blobId);
        if (blob != null) {
            // sizeInDp is converted to pixels for the screen density, and used both as the decode
            // target and as the fitting bound.
            int sizeInPx = Math.round(sizeInDp * Application.getInstance().getResources().getDisplayMetrics().density);
            // For example, 48 dp at density 2.625 gives Math.round(126.0) = 126 px, so both bounds
            // are 126.
            Size size = new Size(sizeInPx, sizeInPx);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(blob.getLocalPath(false), size.getWidth(), size.getHeight());
            if (bitmap != null) {
                size = CameraUtils.getRatioSize(new Size(bitmap.getWidth(), bitmap.getHeight()), size);
                // Filtering is on, for smoother scaling. The BitmapDrawable takes its density from
                // the application resources.
                bitmap = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
                return new BitmapDrawable(Application.getInstance().getResources(), bitmap);
            } else {
                LogMessage.logWarning(
                        String.format(
                                "Blob file %s not found (blob id = %s)",
                                blob.getLocalPath(false),
                                blobId
                        )
                );
            }
        } else {
            LogMessage.logWarning(
                    String.format(
                            "Blob record not found (id = %s)",
                            blobId
                    )
            );
        }
        // This line is reached only on the two failure paths, since success returns earlier.
        return error.apply(origin);
    }

}
