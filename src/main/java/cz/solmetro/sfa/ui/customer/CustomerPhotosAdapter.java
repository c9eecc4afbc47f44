/*
 * Shows a mixed list of customer photos, attachments, presentations, documents, section headers
 * and an "add document" entry, each wrapped in an `Item` tagged with its `ItemType`. Each type's
 * ordinal serves as its view type. Headers inflate a header layout and all other types share one
 * item layout, with a `ViewHolder` kept in the view tag. Image thumbnails load asynchronously
 * through `ListThumbnailTask` on the thread-pool executor. Checkbox states are held in a
 * `SparseBooleanArray` keyed by position. The checkbox callback writes to it, `setItems` clears
 * it, `removeItem` shifts it, and `getCheckedPositions` reads it.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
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
import java.util.List;
import java.util.UUID;

public class CustomerPhotosAdapter extends BaseAdapter implements OnCheckedChangeListener {

	/**
	 * Ordinals are used as view type ids, so the number of constants sets `getViewTypeCount` and
	 * their order must stay consistent.
	 */
	public enum ItemType {
		HEADER,
		PRESENTATION,
		DOCUMENTS,
		PHOTO,
		ACTIVITY_PHOTO,
		ATTACHMENT,
		NEW_ATTACHMENT
	}

	/**
	 * The payload depends on the type: HEADER holds a `String`, PHOTO, ACTIVITY_PHOTO and
	 * ATTACHMENT hold a `Blob`, and PRESENTATION and DOCUMENTS hold a `Presentation`. `getView`
	 * casts by these rules.
	 */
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

	private List<Item> items;
	private LayoutInflater inflater;
	private boolean _showCheckBoxes;
	/**
	 * Keyed by list position, not by id, so it must be cleared or shifted whenever positions
	 * change.
	 */
	private SparseBooleanArray checkedItems;
	private OnCheckedChangeListener _listener;
	/**
	 * Preferred list item height in pixels, resolved from the theme attribute. Thumbnails get
	 * twice this as their minimum width, and the value is passed to the thumbnail task.
	 */
	private float _prefferedItemHeight;
	private FileSizeFormatter _sizeFormatter;
	private Context _context;

	public CustomerPhotosAdapter(Context context, boolean addingEnabled) {
		_context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<Item>();

		// Checkboxes are shown only when adding is enabled.
		this._showCheckBoxes = addingEnabled;
		this.checkedItems = new SparseBooleanArray();
		this._sizeFormatter = new FileSizeFormatter();
		this._prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;

		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per `ItemType` (seven), so a recycled view always has the layout and
		// holder of its own type.
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getType().ordinal();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItems(List<Item> items) {
		this.items = items;

		// Old checks refer to positions in the previous list, so they are dropped.
		checkedItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Only blob-backed types return a blob; headers, presentations, documents and the add entry
	 * return null.
	 */
	public Blob getItemBlob(int position) {
		Item item = items.get(position);
		switch (item.getType()) {
			case PHOTO:
			case ACTIVITY_PHOTO:
			case ATTACHMENT:
				return (Blob) item.getObject();
			default:
				return null;
		}
	}

	public UUID getItemUid(int position) {
		Item item = items.get(position);
		switch (item.getType()) {
			case PHOTO:
			case ACTIVITY_PHOTO:
			case ATTACHMENT:
				// Blob types and presentation types both yield their entity id; HEADER and
				// NEW_ATTACHMENT yield null.
				return ((Blob) item.getObject()).getId();
			case DOCUMENTS:
			case PRESENTATION:
				return ((Presentation) item.getObject()).getId();
			default:
				return null;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemType itemType = ItemType.values()[getItemViewType(position)];
		// A fresh holder is filled only for new views; for recycled views it is replaced by the
		// one in the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (view == null) {
			switch (itemType) {
				case HEADER:
					view = inflater.inflate(R.layout.customer_photo_list_header, parent, false);
					viewHolder.lblHeader = view.findViewById(R.id.lblHeader);
					break;
				case PRESENTATION:
				case DOCUMENTS:
				case PHOTO:
				case ATTACHMENT:
				case NEW_ATTACHMENT:
				case ACTIVITY_PHOTO:
					view = inflater.inflate(R.layout.presentation_item, parent, false);
					viewHolder.chbSelected = view.findViewById(R.id.chbSelected);
					viewHolder.image = view.findViewById(R.id.image);
					viewHolder.lblName = view.findViewById(R.id.lblName);
					viewHolder.lblType = view.findViewById(R.id.lblType);
					viewHolder.lblDescription = view.findViewById(R.id.lblDescription);
					viewHolder.chbSelected.setOnCheckedChangeListener(this);
					// Checkbox visibility follows `_showCheckBoxes` at inflation; presentation and
					// add rows hide it again below.
					if (viewHolder.chbSelected != null)
						viewHolder.chbSelected.setVisibility(_showCheckBoxes ? View.VISIBLE : View.GONE);
					break;
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.position = position;
		if (viewHolder.chbSelected != null) {
			// The tag must be set before `setChecked`, because `setChecked` can fire
			// `onCheckedChanged`, which records the state under the tag. With the old tag, the
			// state would be written to the previous row's position.
			viewHolder.chbSelected.setTag(position);
			viewHolder.chbSelected.setChecked(checkedItems.get(position));
		}

		switch (itemType) {
			case HEADER:
				viewHolder.lblHeader.setLabel((String) items.get(position).getObject());
				break;
			case PHOTO:
			case ACTIVITY_PHOTO: {
					Blob blob = (Blob) items.get(position).getObject();
					// A null blob skips image and label binding for this row.
					if (blob == null)
						break;

					loadBitmapInBackground(viewHolder, position, blob.getLocalPath());
					viewHolder.lblName.setText(blob.getOriginalName());
					viewHolder.lblType.setText(getTypeLabelForBlob(blob));
					viewHolder.lblDescription.setText(getDescriptionLabelForBlob(blob));
				}
				break;
			case ATTACHMENT: {
					Blob blob = (Blob) items.get(position).getObject();
					if (blob == null)
						break;

					// The content type picks the image. JPEG and PNG load a thumbnail; PDF, Excel,
					// Word and PowerPoint types get their icons; anything else gets a clip.
					// `getContentType` must be non-null.
					if (blob.getContentType().equals("image/jpeg") || blob.getContentType().equals("image/png"))
						loadBitmapInBackground(viewHolder, position, blob.getLocalPath());
					else if (blob.getContentType().equals("application/pdf"))
						viewHolder.image.setImageResource(R.drawable.pdf);
					else if (blob.getContentType().equals("application/vnd.ms-excel")
							|| blob.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
						viewHolder.image.setImageResource(R.drawable.excel);
					else if (blob.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
							|| blob.getContentType().equals("application/msword"))
						viewHolder.image.setImageResource(R.drawable.word);
					else if (blob.getContentType().equals("application/vnd.ms-powerpoint")
							|| blob.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
						viewHolder.image.setImageResource(R.drawable.powerpoint);
					else
						viewHolder.image.setImageResource(R.drawable.ic_clip);

					viewHolder.lblName.setText(blob.getOriginalName());
					viewHolder.lblType.setText(getTypeLabelForBlob(blob));
					viewHolder.lblDescription.setText(getDescriptionLabelForBlob(blob));
				}
				break;
			case NEW_ATTACHMENT:
				viewHolder.lblName.setText(R.string.add_document);
				viewHolder.lblDescription.setText("");
				// INVISIBLE keeps the checkbox's space, so the add row aligns with the other rows.
				viewHolder.chbSelected.setVisibility(View.INVISIBLE);
				viewHolder.image.setImageResource(R.drawable.ic_plus);
				break;
			case DOCUMENTS:
			case PRESENTATION: {
					Presentation presentation = (Presentation) items.get(position).getObject();
					viewHolder.lblName.setText(presentation.getName());
					viewHolder.lblType.setText(getTypeLabelForPresentation(presentation));
					viewHolder.lblDescription.setText(presentation.getComment());
					// Presentations and documents cannot be checked.
					viewHolder.chbSelected.setVisibility(View.INVISIBLE);
					try {
						// An empty presentation shows the video icon, and this `break` leaves the
						// outer switch.
						if (presentation.getItems().size() == 0) {
							viewHolder.image.setImageResource(R.drawable.video);
							break;
						}

						// The first presentation item alone decides the image; an IMAGE item loads
						// its file as a thumbnail.
						PresentationItem item = (PresentationItem) presentation.getItems().get(0);
						switch (item.getType()) {
							case IMAGE:
								loadBitmapInBackground(viewHolder, position, item.getLocalPath());
								break;
							case PDF:
								viewHolder.image.setImageResource(R.drawable.pdf);
								break;
							case EXCEL:
								viewHolder.image.setImageResource(R.drawable.excel);
								break;
							case WORD:
								viewHolder.image.setImageResource(R.drawable.word);
								break;
							case PPT:
								viewHolder.image.setImageResource(R.drawable.powerpoint);
								break;
							default:
								viewHolder.image.setImageResource(R.drawable.video);
								break;
						}
					} catch (SQLException e) {
						e.printStackTrace();
						viewHolder.image.setImageResource(R.drawable.video);
					}
				}
				break;
		}

		return view;
	}

	public List<Integer> getCheckedPositions() {
		List<Integer> result = new ArrayList<Integer>();
		// Only positions inside the current list are scanned; an empty or null list yields an
		// empty result.
		if (items == null || !(items.size() > 0))
			return result;

		for (int i = 0; i < items.size(); i++)
			if (checkedItems.get(i))
				result.add(i);

		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox tag must be the Integer position set in `getView`. The external listener is
		// called after the state is stored.
		checkedItems.put((Integer) buttonView.getTag(), isChecked);
		if (_listener != null)
			_listener.onCheckedChanged(buttonView, isChecked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this._listener = listener;
	}

	/**
	 * A placeholder is shown and the minimum width set before the task starts. The task then gets
	 * the position as its tag, alongside the holder, whose `getPosition` returns the position last
	 * bound to it.
	 */
	private void loadBitmapInBackground(ViewHolder viewHolder, final int position, String localPath) {
		viewHolder.image.setMinimumWidth((int) (_prefferedItemHeight * 2));
		viewHolder.image.setImageResource(R.drawable.ic_list_photo);

		final Object tag = Integer.valueOf(position);
		ListThumbnailTask task = new ListThumbnailTask(tag, viewHolder, _prefferedItemHeight);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localPath);
	}

	/**
	 * Builds the type name, then the subtype if present, then the formatted size when it is
	 * non-zero. For example, type Photo, subtype Shelf and a non-zero length give "Photo, Shelf, "
	 * followed by the size; a zero length leaves the size out.
	 */
	private String getTypeLabelForBlob(Blob blob) {
		String type = blob.getType().getName();
		if (blob.getSubType() != null)
			type += ", " + blob.getSubType().getName();
		return type + (blob.getContentLength() == 0 ? "" : ", " + _sizeFormatter.format(_context, blob.getContentLength()));
	}

	/**
	 * Sums the content lengths of all item blobs. If loading the items fails, the error is printed
	 * and the partial sum is used; a zero total omits the size.
	 */
	private String getTypeLabelForPresentation(Presentation presentation) {
		String type = presentation.getType().getName();
		long contentLength = 0;
		try {
			for (PresentationItem item : presentation.getItems()) {
				if (item.getContentBlob() != null)
					contentLength += item.getContentBlob().getContentLength();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return type + (contentLength == 0 ? "" : ", " + _sizeFormatter.format(_context, contentLength));
	}

	private String getDescriptionLabelForBlob(Blob blob) {
		// Formats the creation date in the default locale. The description must be non-null, and
		// an empty one leaves just the date.
		String created = DateFormat.getDateInstance().format(blob.getDateCreated());
		return blob.getDescription().length() > 0 ? created + ", " + blob.getDescription() : created;
	}

	/**
	 * Removes the row and renumbers the checks above it: with checks at 1, 3 and 4, removing 3
	 * leaves checks at 1 and 3. The removed row's own check is dropped. The list is not notified
	 * here, so the caller must call `notifyDataSetChanged`.
	 */
	public void removeItem(int position) {
		items.remove(position);
		SparseBooleanArray shifted = new SparseBooleanArray();
		for (int i = 0; i < checkedItems.size(); i++) {
			int key = checkedItems.keyAt(i);
			if (key < position)
				shifted.put(key, checkedItems.valueAt(i));
			else if (key > position)
				shifted.put(key - 1, checkedItems.valueAt(i));
		}
		checkedItems = shifted;
	}

	/**
	 * Also serves as the target for `ListThumbnailTask`, which gets the position and image view
	 * through the interface methods.
	 */
	private static class ViewHolder implements ListThumbnailTask.ViewHolder {

		int position;
		CheckBox chbSelected;
		ImageView image;
		TextView lblName;
		TextView lblType;
		TextView lblDescription;
		GroupLayout lblHeader;

		@Override
		public Object getPosition() {
			return position;
		}

		@Override
		public ImageView getThumbnailView() {
			return image;
		}
	}
}
