/*
 * Builds the rows of a customer's photos off the main thread. The customer's active blobs are
 * split by type: attachment-typed blobs go to an attachments section and the rest go to a photos
 * section. The active blobs of the customer's activities are added to the photos section, and the
 * two sections are then joined. Any exception is logged and returned as an ERROR result that
 * carries the message and no list.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The rows of the customer's photos tab, newest first: the customer's photos and the photos of
 * its activities, then its attachments and, for an editable customer, the row that adds one.
 * Loads again whenever a blob is saved.
 */
public class CustomerPhotosLoader extends AsyncTaskLoaderBase<EntityResult<List<CustomerPhotosAdapter.Item>>> {
    /**
     * Used both as the blob parent id and as the activity customer id in the subquery.
     */
    private final UUID customerId;

    public CustomerPhotosLoader(Context context, UUID customerId) {
        super(context);
        this.customerId = customerId;
        setObservedClasses(Blob.class);
    }

    @Override
    public EntityResult<List<CustomerPhotosAdapter.Item>> loadInBackground() {
        try {
            // If the load gives null, the isEditable call below throws, and the catch turns that
            // into an ERROR result.
            Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
            List<CustomerPhotosAdapter.Item> photos = new ArrayList<>();
            List<CustomerPhotosAdapter.Item> attachments = new ArrayList<>();
            // Each section gets its header before any blob, so a header row is present even when
            // its section is empty.
            photos.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.photos)));
            attachments.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.custom_documents)));
            BlobFilter filter = new BlobFilter();
            filter.state = EntityState.Active;
            filter.parentId = customerId;
            filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
            // The query matches active blobs whose parent is the customer, newest created first.
            // The split below keeps that order inside each section.
            for (Blob blob : SfaApp.getInstance().getDao(Blob.class).getByFilter(filter)) {
                // Because equals is called on the constant, a blob whose type id is null goes to
                // photos.
                boolean attachment = CatalogContainer.BlobTypes.CUSTOMER_ATTACHMENT_TYPE.equals(blob.getTypeId());
                (attachment ? attachments : photos).add(new CustomerPhotosAdapter.Item(
                        attachment ? CustomerPhotosAdapter.ItemType.ATTACHMENT : CustomerPhotosAdapter.ItemType.PHOTO, blob));
            }
            // No parentId is set here; the extra clauses below restrict the parent instead.
            // Together they keep blobs that are not of the activity attachment type and whose
            // parent is one of this customer's activities.
            BlobFilter activityFilter = new BlobFilter();
            activityFilter.state = EntityState.Active;
            activityFilter.sorting = BlobFilter.getSortingByCreatedDateDesc();
            for (Blob blob : SfaApp.getInstance().getDao(Blob.class).getByFilter(new IClause[]{
                    new ClauseCollection(activityFilter.getFilter()),
                    new NotEqualFilter("type_id", CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT), new FilterClause() {
                        @Override
                        public String getSql(String table, List<Object> args) {
                            return column(table, "parent_id") + " IN (SELECT id FROM " + ActivitySfa.Fields.TABLE_NAME
                                    + " WHERE " + ActivitySfa.Fields.CUSTOMER_ID + " = " + value(customerId, args) + ")";
                        }
                    }})) {
                // Activity photos are appended after all of the customer's own photos, so the two
                // groups are not interleaved by date.
                photos.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.ACTIVITY_PHOTO, blob));
            }
            // The add row is put last, and only for an editable customer.
            if (customer.isEditable()) {
                attachments.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.NEW_ATTACHMENT, null));
            }
            // Example: with 2 own photos, 1 activity photo, 1 attachment and an editable customer,
            // the result has 7 rows: a header, 3 photos, a header, 1 attachment and the add row.
            photos.addAll(attachments);
            return new EntityResult<>(Result.ResultType.SUCCESS, null, photos);
        } catch (Exception e) {
            LogMessage.logException(e);
            return new EntityResult<>(Result.ResultType.ERROR, e.getMessage(), null);
        }
    }
}
