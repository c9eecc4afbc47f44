/*
 * Loads the active blobs whose parent id is the given business case, sorted by creation date with
 * the newest first. For each blob it keeps only the id, the original name and the creation date.
 * load builds a fresh list and swaps it in only after every blob has been copied.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.sfa.SfaApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The active documents (blobs) of a business case, newest first.
 */
final class BusinessCaseEditDocumentsContent implements ControlContent {
	private final Value<UUID> businessCaseId;
	/**
	 * Empty until the first load.
	 */
	private List<Item> data = new ArrayList<>();

	public BusinessCaseEditDocumentsContent(Value<UUID> businessCaseId) {
		this.businessCaseId = businessCaseId;
	}

	public List<Item> data() {
		return data;
	}

	@Override
	public void load() throws Exception {
		List<Item> items = new ArrayList<>();
		for (Blob blob : SfaApp.getInstance().getDao(Blob.class).getByFilter(new IClause[] {
				new EqualFilter(Blob.FIELD_NAME_PARENT_ID, businessCaseId.value()),
				new EqualFilter(Blob.FIELD_NAME_STATE, EntityState.Active),
				new SortingClause(Blob.FIELD_NAME_DATE_CREATED, SortingDirection.DESC) })) {
			items.add(new Item(blob.getId(), blob.getOriginalName(), blob.getDateCreated()));
		}
		// Assigned last, so an exception during the query or the loop leaves the previous list in
		// place.
		data = items;
	}

	/**
	 * Nothing is released here because the items hold plain values rather than a cursor.
	 */
	@Override
	public void clear() {
	}

	/**
	 * An immutable snapshot of the three fields the list shows for one blob.
	 */
	public static final class Item {
		public final UUID id;
		public final String originalName;
		public final Date dateCreated;

		Item(UUID id, String originalName, Date dateCreated) {
			this.id = id;
			this.originalName = originalName;
			this.dateCreated = dateCreated;
		}
	}
}
