/*
 * Lists a promo action's blob attachments in the shared presentation row layout, each row showing
 * name, description and an icon chosen by content type. The base adapter takes its layout and
 * holder from the two overrides, and updateView fills a row whose holder sits in the view's tag.
 * For previewable content a ListThumbnailTask loads a thumbnail from the local path on the thread
 * pool. The row position stored in the holder lets the task match its result to the row.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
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

public class PromoActionAttachementListAdapter extends EntitiesAdapterBase<Blob> {

    /**
     * Read once from the theme's preferred list item height. It sets the thumbnail's minimum width
     * and is handed to each thumbnail task.
     */
    private final float _prefferedItemHeight;

    public PromoActionAttachementListAdapter(Context context, List<Blob> items) {
        super(context, items);

        _prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.presentation_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, Blob item, int position) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // The shared layout has a selection checkbox that this list never uses.
        holder.chbSelected.setVisibility(View.GONE);

        // Set before any thumbnail task starts, so a recycled row reports its new position, not
        // the one it showed before.
        holder.position = position;
        holder.lblName.setText(item.getOriginalName());
        holder.lblDescription.setText(item.getDescription());

        ContentTypeInfo contentInfo = ContentTypeInfo.getForContentType(item.getContentType());

        // The type icon is set first and stays for content that cannot be previewed.
        holder.image.setImageResource(contentInfo.getImageResId());
        if (contentInfo.isPreviewable()){
            loadBitmapInBackground(holder, position, item.getLocalPath());
        }
    }

    private void loadBitmapInBackground(ViewHolder holder, int position, String localPath){
        // The width is twice the item height, so a 48-pixel height reserves 96 pixels.
        holder.image.setMinimumWidth((int)(_prefferedItemHeight * 2D));
        // A placeholder shows until the background task delivers the thumbnail.
        holder.image.setImageResource(R.drawable.ic_list_photo);

        new ListThumbnailTask(position, holder, _prefferedItemHeight)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,localPath);
    }

    /**
     * Implements the task's holder interface so the task can reach the image view and the row
     * position.
     */
    private static class ViewHolder implements ListThumbnailTask.ViewHolder {

        @IView
        TextView lblName;

        @IView
        TextView lblDescription;

        @IView
        ImageView image;

        @IView
        CheckBox chbSelected;

        int position;

        @Override
        public ImageView getThumbnailView() {
            return image;
        }

        @Override
        public Object getPosition() {
            return position;
        }
    }

}
