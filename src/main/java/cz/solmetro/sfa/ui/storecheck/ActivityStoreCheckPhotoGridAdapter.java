/*
 * Feeds a GridView with Blob records, one tile each with a thumbnail, creation date and
 * description. Tiles are white for photos still in New sync state and light green otherwise. The
 * list is replaced as a whole through setItems, and getNewItems derives the unsynced subset used
 * for evaluation. Image thumbnails load off the UI thread through ListThumbnailTask, which
 * receives the holder and its position.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityStoreCheckPhotoGridAdapter extends BaseAdapter {

    private List<Blob> _items;
    private Context _context;
    private LayoutInflater _inflater;
    private float _prefferedItemHeight;

    public ActivityStoreCheckPhotoGridAdapter(Activity activity) {
        _context = activity;
        _inflater = LayoutInflater.from(activity);
        // Tile height is 250 dp on tablets and 150 dp otherwise, in pixels. Thumbnails are
        // requested at this height, and tiles get twice this value as their minimum width.
        _prefferedItemHeight = ScreenUtils.dpToPixels(_context, TabletUtils.isTablet(activity) ? 250 : 150);
    }

    @Override
    public int getCount() {
        // Zero before any list is set.
        return _items != null ? _items.size() : 0;
    }

    @Override
    public Blob getItem(int i) {
        return _items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    public void setItems(List<Blob> items) {
        _items = items;
        notifyDataSetChanged();
    }

    public List<Blob> getItems() {return _items; }

    public List<Blob> getNewItems() {
        List<Blob> newItems = new ArrayList<>();
        // Keeps the adapter's order, newest first as loaded by the activity.
        for(Blob blob:_items) {
            if (blob.getSyncState().equals(Blob.SyncState.New))
                newItems.add(blob);
        }
        return newItems;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        // The holder is stored in the view's tag when inflated and read back when the view is
        // recycled.
        if (view == null) {
            view = _inflater.inflate(R.layout.photo_grid_item, viewGroup, false);
            holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
            holder.lblDate = (TextView) view.findViewById(R.id.lblDate);
            holder.lblDescription = (TextView) view.findViewById(R.id.lblDescription);
            holder.item_root = view.findViewById(R.id.item_root);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Set on every bind, because a recycled view still carries the position of an earlier row;
        // ListThumbnailTask reads it through getPosition.
        holder.position = i;

        Blob blob = _items.get(i);

        if (blob == null)
            return view;

        // Only JPEG and PNG blobs get thumbnails; any other content type shows a clip icon.
        if (blob.getContentType().equals("image/jpeg") || blob.getContentType().equals("image/png"))
            loadBitmapInBackground(holder, i, blob.getLocalPath());
        else
            holder.imgPhoto.setImageResource(R.drawable.ic_clip);

        holder.lblDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(blob.getDateCreated()));
        holder.lblDescription.setText(blob.getDescription());

        holder.item_root.setBackgroundColor(view.getContext().getColor(blob.getSyncState().equals(Blob.SyncState.New) ? R.color.white : R.color.lightGreen));

        return view;
    }

    private void loadBitmapInBackground(ViewHolder holder, int i, String localPath) {

        // The placeholder and minimum size are set before the task starts, so the tile keeps its
        // size while the image loads.
        holder.imgPhoto.setMinimumWidth((int)(_prefferedItemHeight * 2));
        holder.imgPhoto.setMinimumHeight((int)_prefferedItemHeight);
        holder.imgPhoto.setImageResource(R.drawable.ic_list_photo);

        ListThumbnailTask task = new ListThumbnailTask(i, holder, _prefferedItemHeight);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localPath);
    }

    private static class ViewHolder implements ListThumbnailTask.ViewHolder {
        ImageView imgPhoto;
        TextView lblDate;
        TextView lblDescription;
        View item_root;

        int position;

        @Override
        public Object getPosition() {
            return position;
        }

        @Override
        public ImageView getThumbnailView() {
            return imgPhoto;
        }
    }

}
