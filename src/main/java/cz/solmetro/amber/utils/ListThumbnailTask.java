package cz.solmetro.amber.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a list row's thumbnail (about twice the row height wide) off the main thread and shows it
 * when the row still shows the same position.
 */
public class ListThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    private final Object position;
    private final ViewHolder holder;
    private final float itemHeight;

    public ListThumbnailTask(Object position, ViewHolder holder, float itemHeight) {
        this.position = position;
        this.holder = holder;
        this.itemHeight = itemHeight;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        return paths[0] == null ? null : BitmapUtils.decodeSampledBitmapFromFile(paths[0], (int) (itemHeight * 2), (int) itemHeight);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && position.equals(holder.getPosition())) {
            holder.getThumbnailView().setImageBitmap(bitmap);
        }
    }

    public interface ViewHolder {
        ImageView getThumbnailView();

        Object getPosition();
    }
}
