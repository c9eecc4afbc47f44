/*
 * Finds active blobs whose type or subtype sets a client file persistence, and schedules deletion
 * of those kept longer than allowed. prepareForTenant runs prepareInternal through prepareSafe
 * with a sync error message. prepareInternal collects blobs in the Downloaded, NotDownloaded or
 * Missing sync states in two passes, first by type and then by subtype. It merges the two results
 * without duplicates and computes each blob's expiry from its creation date. It registers one
 * BlobDeletionStep per expired blob.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.filters.BlobSubTypeFilter;
import cz.solmetro.amber.filters.BlobTypeFilter;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.BlobDeletionStep;
import cz.solmetro.amber.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FileDeletionBlock extends TenantBaseBlock
{
	public FileDeletionBlock(SyncGroup parentGroup, ITenant tenant)
	{
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx)
	{
		return ctx.getString(R.string.sync_file_deletion);
	}

	@Override
	public void prepareForTenant() throws Exception
	{
		prepareSafe(new Runnable()
		{

			@Override
			public void run()
			{
				prepareInternal();
			}
		}, getContext().getString(R.string.sync_error));
	}
	
	private void prepareInternal()
	{
		// In test mode no deletion steps are registered, so the block has nothing to run.
		if (getSyncManager().isInTestMode())
		{
			return;
		}
		
		List<Blob> existingBlobs = new ArrayList<Blob>();
		// One map holds persistence days for both type ids and subtype ids, so the loop below can
		// look up either key in the same map.
		Map<UUID, Integer> blobPermittedDurationById = new HashMap<UUID, Integer>();
		Set<UUID> existingBlobIds = new HashSet<UUID>();
		
		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.syncStates = Arrays.asList(Blob.SyncState.Downloaded, Blob.SyncState.NotDownloaded, Blob.SyncState.Missing);
		
		// blobs with types
		BlobTypeFilter typeFilter = new BlobTypeFilter();
		typeFilter.state = EntityState.Active;
		typeFilter.isClientFilePersistenceNull = false;
		List<BlobType> blobTypes = getDao(BlobType.class).getByFilter(typeFilter, getTenant());
		// With no types that set a persistence, the type query is skipped entirely. It is not run
		// with an empty id list.
		if (blobTypes.size() > 0)
		{
			filter.typeIds = new ArrayList<UUID>(blobTypes.size());
			for (BlobType bb : blobTypes)
			{
				filter.typeIds.add(bb.getId());
				blobPermittedDurationById.put(bb.getId(), bb.getClientFilePersistence());
			}
			existingBlobs = getDao(Blob.class).getByFilter(filter, getTenant());
			// The same filter object is reused for the subtype query, so typeIds is cleared to
			// keep that query from also being limited to these types.
			filter.typeIds = null;
			
			for (Blob b : existingBlobs)
			{
				existingBlobIds.add(b.getId());
			}
		}
		
		// blobs with sub types		
		BlobSubTypeFilter subTypeFilter = new BlobSubTypeFilter();
		subTypeFilter.state = EntityState.Active;
		subTypeFilter.isClientFilePersistenceNull = false;
		List<BlobSubType> blobSubTypes = getDao(BlobSubType.class).getByFilter(subTypeFilter, getTenant());
		if (blobSubTypes.size() > 0)
		{
			filter.subTypeIds = new ArrayList<UUID>(blobSubTypes.size());
			for (BlobSubType bb : blobSubTypes)
			{
				filter.subTypeIds.add(bb.getId());
				blobPermittedDurationById.put(bb.getId(), bb.getClientFilePersistence());
			}
			List<Blob> persistedBlobs = getDao(Blob.class).getByFilter(filter, getTenant());
			if (persistedBlobs.size() > 0)
			{
				// existingBlobs is still the empty initial list here, so the subtype result can
				// replace it without any merging.
				if (existingBlobs.size() == 0)
				{
					existingBlobs = persistedBlobs; // we can assign directly, since we have not found any general type blobs
				}
				else
				{
					// merge sets, but we must avoid duplicates
					for (Blob b : persistedBlobs)
					{
						// existingBlobIds is the dedup key. A blob matched both by its type and by
						// its subtype is added only once.
						if (!existingBlobIds.contains(b.getId()))
						{
							existingBlobIds.add(b.getId());
							existingBlobs.add(b);
						}
					}
				}
			}
			filter.subTypeIds = null;
		}
		
		Date currentDate = new Date();
		for (Blob b : existingBlobs)
		{
			Integer permittedDuration = null;
			
			// A subtype's persistence takes precedence. The type's value is used when the blob has
			// no subtype or its subtype sets none.
			if (b.getSubTypeId() != null)
			{
				permittedDuration = blobPermittedDurationById.get(b.getSubTypeId());
			}
			
			if (permittedDuration == null)
			{
				permittedDuration = blobPermittedDurationById.get(b.getTypeId());
			}
			
			if (permittedDuration != null) // permitted duration is specified
			{
				// Expiry is the creation date passed through getDatePart plus permittedDuration
				// days. If getDatePart drops the time, a blob created at 15:00 with a persistence
				// of 7 expires at the start of the seventh day after creation, whatever its
				// creation hour.
				Date expiredDate = DateUtils.addDays(DateUtils.getDatePart(b.getDateCreated()), permittedDuration);
				
				if (currentDate.after(expiredDate))
				{					
					registerStep(new BlobDeletionStep(this, getTenant(), b), 1);
				}
			}
		}
	}
}
