/*
 * Renders a square, round-cornered thumbnail of a stored blob image inside a list row. view builds
 * a CardView holding one ImageView and gives the card an id from a ControlId; update later finds
 * the card by that same id. update then resolves the entity's blob id, loads the Blob record,
 * decodes a sampled bitmap from its local file and scales it into the size box. A null blob id
 * goes to the missing callback, while a missing record or a null decoded bitmap goes to the error
 * callback.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.CameraUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Size;

import java.util.UUID;

public final class BlobPreviewListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final Value<Integer> id;
    private final Function<ENTITY, UUID> blobId;
    private final ImageView.ScaleType scale;
    private final int size;
    private final Procedure<ViewGroup> missing;
    private final Procedure<ViewGroup> error;

    public BlobPreviewListItemControl(final Function<ENTITY, UUID> blobId) {
        // Uses the default size of 56 dp.
        this(blobId, 56);
    }

    public BlobPreviewListItemControl(final Function<ENTITY, UUID> blobId, final int size) {
        // By default a null blob id hides the card, and an error puts the ic_list_photo
        // placeholder into the card's first child.
        this(
            blobId,
            ImageView.ScaleType.CENTER_CROP,
            size,
            (holder) -> holder.setVisibility(View.GONE),
            (holder) -> ((ImageView) holder.getChildAt(0)).setImageResource(R.drawable.ic_list_photo)
        );
    }

    public BlobPreviewListItemControl(final Function<ENTITY, UUID> path, final ImageView.ScaleType scale,
        final Procedure<ViewGroup> missing) {
        // Uses one callback for both the missing and the error case, with the 56 dp default size.
        this(path, scale, 56, missing, missing);
    }

    public BlobPreviewListItemControl(final Function<ENTITY, UUID> blobId, final ImageView.ScaleType scale, final int size,
        final Procedure<ViewGroup> missing, final Procedure<ViewGroup> error) {
        this.blobId = blobId;
        // The id is shared by view and update, so the card can be found again inside the row view.
        this.id = new ControlId();
        this.scale = scale;
        this.size = size;
        this.missing = missing;
        this.error = error;
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        final ImageView image = new ImageView(parent.getContext());
        image.setScaleType(this.scale);

        final CardView holder = new CardView(parent.getContext());
        holder.setId(this.id.value());
        // The corner radius is a tenth of the size, using integer division: 56 gives 5 dp, and
        // sizes under 10 give square corners.
        holder.setRadius(ScreenUtils.dpToPixels(parent.getContext(), (this.size / 10)));
        holder.setCardElevation(0);

        // The ImageView is the card's only child, at index 0, which update and the default error
        // callback both cast and use.
        holder.addView(image, new ViewGroup.LayoutParams(
            ScreenUtils.dpToPixels(parent.getContext(), this.size),
            ScreenUtils.dpToPixels(parent.getContext(), this.size)
        ));

        return holder;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        final ViewGroup holder = view.findViewById(this.id.value());
        final UUID id = this.blobId.apply(entity);

        if (id == null) {
            this.missing.execute(holder);
            return;
        }

        // The card is made visible again because an earlier update on the same view may have
        // hidden it through the missing callback.
        holder.setVisibility(View.VISIBLE);

        final Blob blob = Application.getInstance().getDao(Blob.class).load(id);
        if (blob == null) {
            LogMessage.logWarning(String.format("Blob record not found (id = %s)", id));
            this.error.execute(holder);
            return;
        }

        // Both sides are the same pixel value, so the thumbnail's bounds are square.
        final Size limit = new Size(
            ScreenUtils.dpToPixels(view.getContext(), this.size),
            ScreenUtils.dpToPixels(view.getContext(), this.size)
        );

        final Bitmap sampled = BitmapUtils.decodeSampledBitmapFromFile(
            blob.getLocalPath(false),
            limit.getWidth(),
            limit.getHeight()
        );
        // A null bitmap is logged as a missing file and handled through the error callback.
        if (sampled == null) {
            LogMessage.logWarning(String.format("Blob file %s not found (blob id = %s)", blob.getLocalPath(false), id));
            this.error.execute(holder);
            return;
        }

        final Size scale = CameraUtils.getRatioSize(
            new Size(sampled.getWidth(), sampled.getHeight()),
            limit
        );

        final Bitmap scaled = Bitmap.createScaledBitmap(
            sampled,
            scale.getWidth(),
            scale.getHeight(),
            true
        );

        // When scaling yields null, the ImageView keeps whatever image it showed before.
        if (scaled != null) {
            ((ImageView) holder.getChildAt(0)).setImageBitmap(scaled);
        }
    }
}
