/*
 * Lists the photos of a promo action instance, each row with name, description, a type icon or
 * thumbnail, and a delete button. The adapter itself is the click listener for every delete
 * button. Each button's tag holds its row position, and onClick forwards the position to the
 * registered Listener. In read-only mode the delete button is hidden. Previewable content gets its
 * thumbnail from a ListThumbnailTask on the thread pool, matched to the row through the holder's
 * position.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ContentTypeInfo;

import java.util.List;

public class PromoActionInstancePhotoListAdapter extends EntitiesAdapterBase<Blob> implements View.OnClickListener {

    private final float _prefferedItemHeight;
    private final boolean _readonly;
    /**
     * Stays null until setListener is called; until then delete clicks do nothing.
     */
    private Listener _listener;

    public PromoActionInstancePhotoListAdapter(Context context, List<Blob> items, boolean readonly) {
        super(context, items);

        _prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
        _readonly = readonly;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_photo_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, Blob item, int position) {
        ViewHolder holder = (ViewHolder)view.getTag();

        holder.imgDelete.setVisibility(_readonly ? View.GONE : View.VISIBLE);
        // The tag is rewritten on every bind because a recycled row's button would otherwise still
        // carry its old position.
        holder.imgDelete.setTag(position);
        // One listener serves all rows; the tag set above tells them apart.
        holder.imgDelete.setOnClickListener(this);

        holder.position = position;
        holder.lblName.setText(item.getOriginalName());
        holder.lblDescription.setText(item.getDescription());

        ContentTypeInfo contentInfo = ContentTypeInfo.getForContentType(item.getContentType());

        holder.imgThumbnail.setImageResource(contentInfo.getImageResId());
        if (contentInfo.isPreviewable()){
            loadBitmapInBackground(holder, position, item.getLocalPath());
        }
    }

    public void setListener(Listener listener){
        _listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (_listener != null) {
            // The tag is always the Integer stored in updateView, so the cast holds for delete
            // buttons.
            int position = (Integer) view.getTag();
            // Only the position is reported; removing the item and refreshing the list are left to
            // the listener.
            _listener.onDeleteClick(this, position);
        }
    }


    /**
     * Reserves twice the preferred item height as width and shows a placeholder before the task
     * loads the thumbnail in the background.
     */
    private void loadBitmapInBackground(ViewHolder holder, int position, String localPath){
        holder.imgThumbnail.setMinimumWidth((int)(_prefferedItemHeight * 2D));
        holder.imgThumbnail.setImageResource(R.drawable.ic_list_photo);

        new ListThumbnailTask(position, holder, _prefferedItemHeight)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,localPath);
    }

    private static class ViewHolder implements ListThumbnailTask.ViewHolder {

        @IView
        TextView lblName;

        @IView
        TextView lblDescription;

        @IView
        ImageView imgThumbnail;

        @IView
        ImageView imgDelete;

        /**
         * Updated on each bind so the thumbnail task can check which row the holder now shows.
         */
        int position;

        @Override
        public ImageView getThumbnailView() {
            return imgThumbnail;
        }

        @Override
        public Object getPosition() {
            return position;
        }
    }

    /**
     * The sender argument lets one listener serve several adapters.
     */
    public interface Listener {
        void onDeleteClick(PromoActionInstancePhotoListAdapter sender, int position);
    }

}
