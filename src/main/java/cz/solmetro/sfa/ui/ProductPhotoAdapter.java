/*
 * Builds a sectioned list adapter that shows photos, custom document attachments, documents and
 * presentations. The constructor flattens the four input lists into Item wrappers in a fixed
 * order: photos, custom documents, documents, presentations. getView picks one of two layouts per
 * row kind and reuses inflated rows through a ViewHolder kept in the view tag. It fills thumbnails
 * either with drawable icons or through a background ListThumbnailTask. Check-box state is stored
 * per row position in a SparseBooleanArray; onCheckedChanged writes it, and getCheckedPositions
 * and getItemUid turn it back into rows and entity ids.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.formatters.FileSizeFormatter;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The adapter is its own check-box listener, so every row's CheckBox reports here first and the
 * optional outer listener is told afterwards.
 */
public class ProductPhotoAdapter extends BaseAdapter implements OnCheckedChangeListener {

    /**
     * Each constant's ordinal doubles as the ListView view type id, so adding a constant also adds
     * a view type.
     */
    public enum ItemType {
        HEADER,
        PRESENTATION,
        DOCUMENT,
        BLOB,
        ATTACHMENT,
        NONE
    };

    private LayoutInflater _inflater;
    private List<Item> _items;
    private boolean _showCheckBoxes;
    /**
     * Checked flags are keyed by row position, not by entity. A position with no entry reads as
     * false.
     */
    private SparseBooleanArray checkedItems;
    /**
     * Optional outer listener, called after the internal checked state has been updated.
     */
    private OnCheckedChangeListener _listener;
    private Context _context;
    private FileSizeFormatter _sizeFormatter;
    /**
     * Row height taken from the platform listPreferredItemHeight attribute; it sizes every
     * thumbnail.
     */
    private final float _prefferedItemHeight;

    /**
     * A null list omits its whole section, while an empty list still gets a header plus a NONE
     * placeholder row. For example, empty blobs, null attachments, two documents and null
     * presentations give five rows: HEADER, NONE, HEADER, PRESENTATION, PRESENTATION.
     */
    public ProductPhotoAdapter(Context context, List<Presentation> presentations,List<Presentation> documents,  List<Blob> blobs, List<Blob> attachments, boolean showCheckBoxes) {
        this._context = context;
        this._inflater = LayoutInflater.from(context);
        this._items = new ArrayList<Item>();
        this._showCheckBoxes = showCheckBoxes;
        this.checkedItems = new SparseBooleanArray();
        this._sizeFormatter = new FileSizeFormatter();
        _prefferedItemHeight = ScreenUtils.getItemHeight(_context, android.R.attr.listPreferredItemHeight);

        if (blobs != null) {
            _items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.photos)));
            if (blobs.size()<1) {
                // The NONE item carries the section label, but getView shows the generic no-files
                // text for it instead.
                _items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.photos)));
            }
            for (Blob blob : blobs) {
                _items.add(new Item(ItemType.BLOB, blob));
            }
        }

        if (attachments!=null) {
            _items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.custom_documents)));
            if (attachments.size()<1) {
                _items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.custom_documents)));
            }
            for (Blob blob : attachments) {
                _items.add(new Item(ItemType.ATTACHMENT, blob));
            }
        }
        if (documents!=null) {
            _items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.documents)));
            if (documents.size()<1) {
                _items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.documents)));
            }
            // Documents are wrapped as PRESENTATION items, so they render and resolve ids exactly
            // like presentations.
            for (Presentation presentation : documents) {
                _items.add(new Item(ItemType.PRESENTATION, presentation));
            }
        }

        if (presentations!=null) {
            _items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.presentations)));
            if (presentations.size()<1) {
                _items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.presentations)));
            }
            for (Presentation presentation : presentations) {
                _items.add(new Item(ItemType.PRESENTATION, presentation));
            }
        }
    }

    @Override
    public int getCount() {
        if (_items == null) {
            return 0;
        } else {
            return _items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the wrapped entity for entity rows, and the label string for HEADER and NONE
        // rows.
        return _items.get(position).getObject();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; it stays stable because the item list is only built in
        // the constructor.
        return position;
    }

    /**
     * Having one view type per ItemType makes the ListView recycle a row only into a row of the
     * same kind. This matters because headers use another layout and NONE rows hide their
     * children.
     */
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return _items.get(position).getType().ordinal();

    }

    public static class Item {

        private ItemType _type;
        private Object _object;

        public Item(ItemType type, Object object) {
            this._type = type;
            this._object = object;
        }

        public Object getObject() {
            return _object;
        }

        public ItemType getType() {
            return _type;
        }
    }

    /**
     * Exposes the row position, refreshed on every bind, and the image view to ListThumbnailTask.
     */
    private static class ViewHolder implements ListThumbnailTask.ViewHolder{
        ImageView image;
        TextView lblName;
        TextView lblType;
        TextView lblDescription;
        GroupLayout lblHeader;
        CheckBox chbSelected;
        int position;

        public Object getPosition(){
            return position;
        }

        public ImageView getThumbnailView(){
            return image;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemType type = ItemType.values()[getItemViewType(position)];
        // This fresh holder is kept only when a view is inflated; a recycled view replaces it with
        // its tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            switch (type) {
                case ATTACHMENT:
                case BLOB:
                case PRESENTATION:
                case DOCUMENT:
                    // All entity rows share the presentation_item layout, and the check box is
                    // shown only when the adapter was built with showCheckBoxes.
                    view = _inflater.inflate(R.layout.presentation_item, parent, false);
                    holder.chbSelected = (CheckBox)view.findViewById(R.id.chbSelected);
                    holder.image = (ImageView)view.findViewById(R.id.image);
                    holder.lblName = (TextView)view.findViewById(R.id.lblName);
                    holder.lblType = (TextView)view.findViewById(R.id.lblType);
                    holder.lblDescription = (TextView)view.findViewById(R.id.lblDescription);
                    holder.lblName.setTypeface(null, Typeface.NORMAL);
                    holder.chbSelected.setOnCheckedChangeListener(this);
                    if (holder.chbSelected != null) {
                        holder.chbSelected.setVisibility(_showCheckBoxes?View.VISIBLE : View.GONE);
                    };
                    break;
                case NONE:
                    // NONE rows reuse the same layout but with an italic name. The description and
                    // check box are made INVISIBLE, so they keep their space, and the image is
                    // removed. lblType is not looked up here, so it stays null in these holders.
                    view = _inflater.inflate(R.layout.presentation_item, parent, false);
                    holder.chbSelected = (CheckBox)view.findViewById(R.id.chbSelected);
                    holder.image = (ImageView)view.findViewById(R.id.image);
                    holder.lblName = (TextView)view.findViewById(R.id.lblName);
                    holder.lblName.setTypeface(null, Typeface.ITALIC);
                    holder.lblDescription = (TextView)view.findViewById(R.id.lblDescription);
                    holder.lblDescription.setVisibility(View.INVISIBLE);
                    holder.chbSelected.setVisibility(View.INVISIBLE);
                    holder.image.setVisibility(View.GONE);
                    break;
                case HEADER:
                    view = _inflater.inflate(R.layout.product_photo_list_header, parent, false);
                    holder.lblHeader = (GroupLayout)view.findViewById(R.id.lblHeader);
                    break;
            }
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        if (holder.chbSelected != null) {
            // The position tag tells onCheckedChanged which row was toggled.
            holder.chbSelected.setTag(position);
            // The listener is detached while the stored state is restored. Otherwise setChecked on
            // a recycled view would record a change for the new position and notify the outer
            // listener.
            holder.chbSelected.setOnCheckedChangeListener(null);
            holder.chbSelected.setChecked(checkedItems.get(position));
            holder.chbSelected.setOnCheckedChangeListener(this);
        };

        holder.position = position;

        switch (type) {
            case BLOB:
                Blob blob = (Blob) _items.get(position).getObject();

                // A null entity returns the row with only its check-box state bound.
                if (blob == null) {
                    return view;
                }

                loadBitmapInBackground(holder, position, blob.getLocalPath());

                holder.lblName.setText(blob.getOriginalName());
                holder.lblType.setText(getTypeLabelForBlob(blob));
                holder.lblDescription.setText(getDescriptionLabelForBlob(blob));
                break;
            case ATTACHMENT:
                Blob attachment = (Blob) _items.get(position).getObject();

                if(attachment==null){
                    return view;
                }

                // Content type must be non-null here. JPEG and PNG attachments get a real
                // thumbnail; other types map to a fixed icon by MIME type, with the clip icon as
                // the fallback.
                if (attachment.getContentType().equals("image/jpeg") || attachment.getContentType().equals("image/png")) {
                    loadBitmapInBackground(holder, position, attachment.getLocalPath());
                }else {
                    if (attachment.getContentType().equals("application/pdf")) {
                        holder.image.setImageResource(R.drawable.pdf);
                    } else if (attachment.getContentType().equals("application/vnd.ms-excel") || attachment.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        holder.image.setImageResource(R.drawable.excel);
                    } else if (attachment.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || attachment.getContentType().equals("application/msword")) {
                        holder.image.setImageResource(R.drawable.word);
                    } else if (attachment.getContentType().equals("application/vnd.ms-powerpoint") || attachment.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        holder.image.setImageResource(R.drawable.powerpoint);
                    } else {
                        holder.image.setImageResource(R.drawable.ic_clip);
                    }
                }

                holder.lblName.setText(attachment.getOriginalName());
                holder.lblDescription.setText(attachment.getDescription());
                break;
            case PRESENTATION:
            case DOCUMENT:
                Presentation presentation = (Presentation) _items.get(position).getObject();
                holder.lblName.setText(presentation.getName());
                holder.lblType.setText(getTypeLabelForPresentation(presentation));
                holder.lblDescription.setText(presentation.getComment());
                // The icon follows the first presentation item: no items gives the video icon,
                // IMAGE loads a thumbnail, and office or PDF types get their icons. Anything else,
                // or an SQLException while loading the items, also falls back to the video icon.
                try {
                    if (presentation.getItems().size() == 0) {
                        holder.image.setImageResource(R.drawable.video);
                    } else {
                        PresentationItem item = presentation.getItems().get(0);
                        switch (item.getType()) {
                            case IMAGE:
                                loadBitmapInBackground(holder, position, item.getLocalPath());
                                break;
                            case EXCEL:
                                holder.image.setImageResource(R.drawable.excel);
                                break;
                            case WORD:
                                holder.image.setImageResource(R.drawable.word);
                                break;
                            case PDF:
                                holder.image.setImageResource(R.drawable.pdf);
                                break;
                            case PPT:
                                holder.image.setImageResource(R.drawable.powerpoint);
                                break;
                            default:
                                holder.image.setImageResource(R.drawable.video);
                                break;
                        }
                    }
                }catch (SQLException e){
                    e.printStackTrace();
                    holder.image.setImageResource(R.drawable.video);
                }
                break;
            case HEADER:
                // Header rows carry their label string as the item object.
                holder.lblHeader.setLabel((String)_items.get(position).getObject());
                break;
            case NONE:
                holder.lblName.setText(R.string.no_files_to_display);
                break;
        }

        return view;
    }

    /**
     * Scans positions from zero to the item count, so the result is in ascending order and holds
     * only rows whose flag is true.
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> checkedPositions = new ArrayList<Integer>();

        for(int i=0;i < _items.size();i++) {
            if (checkedItems.get(i)) {
                checkedPositions.add(i);
            }
        }

        return checkedPositions;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        _listener = listener;
    }

    /**
     * Returns the entity id for BLOB, ATTACHMENT, PRESENTATION and DOCUMENT rows, and null for
     * HEADER and NONE rows; the cast expects a non-null entity.
     */
    public UUID getItemUid(int position){
        Item item = _items.get(position);

        switch(item.getType()) {
            case BLOB:
            case ATTACHMENT:
                return ((Blob) item.getObject()).getId();
            case PRESENTATION:
            case DOCUMENT:
                return ((Presentation) item.getObject()).getId();
            default:
                return null;
        }
    }

    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        // The tag is the Integer position set during getView.
        checkedItems.put((Integer)buttonView.getTag(), isChecked);

        if (_listener != null) {
            _listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    /**
     * Builds "type[, subtype][, size]", and a zero content length omits the size part. For
     * example, a type named Photo with no subtype and 2048 bytes gives "Photo, " followed by the
     * formatted 2048.
     */
    private String getTypeLabelForBlob(Blob blob) {
        String text = blob.getType().getName();

        if (blob.getSubType() != null) {
            text = text + ", " + blob.getSubType().getName();
        }
        text = text + (blob.getContentLength() == 0 ? "" : ", " + _sizeFormatter.format(_context, blob.getContentLength()));

        return text;
    }

    /**
     * Sums the content lengths of all items' content blobs, counting items without a blob as 0.
     * For example, blobs of 1000 and 500 bytes plus one item without a blob give 1500. An
     * SQLException keeps the partial sum, and a total of 0 shows no size.
     */
    private String getTypeLabelForPresentation(Presentation presentation) {
        String text = presentation.getType().getName();
        long size = 0;
        try {
            for (PresentationItem item : presentation.getItems()) {
                size = size + (item.getContentBlob()==null ? 0 : item.getContentBlob().getContentLength());
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
        text = text + (size == 0 ? "" : ", " + _sizeFormatter.format(_context, size));

        return text;
    }

    private String getDescriptionLabelForBlob(Blob blob) {
        // Creation date in the default locale's default date style, followed by the description
        // when it is non-empty; the description must be non-null.
        String description = DateFormat.getDateInstance().format(blob.getDateCreated());

        if (blob.getDescription().length() > 0) {
            description = description + ", " + blob.getDescription();
        }

        return description;
    }

    /**
     * Sets the minimum width to twice the row height before the image is known, so the row does
     * not resize when the thumbnail arrives.
     */
    private void loadBitmapInBackground(ViewHolder holder,int position, String path){

        // show the loading icon until the thumbnail is ready
        holder.image.setMinimumWidth((int)(_prefferedItemHeight*2.0));
        holder.image.setImageResource(R.drawable.ic_list_photo);
        // THREAD_POOL_EXECUTOR lets thumbnails of several rows load in parallel instead of queuing
        // on AsyncTask's serial executor.
        new ListThumbnailTask(position,holder, _prefferedItemHeight).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

}
