/*
 * Builds the query clauses that select activity inventory items. The inherited base clauses come
 * first, then equality tests on the item's own columns, a stock test, SKU attribute tests run as
 * subqueries on the Sku table, and last the sorting clause. Callers set the public fields they
 * need before calling getFilter or isEmpty.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.GreaterThanFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;

import java.io.Serializable;
import java.util.UUID;

public class ActivityInventoryItemFilter extends DaoFilterBase implements Serializable{
	
	private static final long serialVersionUID = -8469876683653847980L;
	public UUID uid;
	public UUID activityInventoryId;
	public UUID skuStoreItemId;
	public UUID skuId;
	public EntityState state;
	public Boolean onStock;
	public String skuName;
	public String skuCode;
	public UUID skuTypeUid;
	public UUID skuCategoryUid;
	public UUID skuBrandUid;
	public EntityState skuState;
	
	/**
	 * getDefaultSorting returns null, so unless a caller assigns a clause, the last array element
	 * is null and this filter supplies no ordering.
	 */
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {

		// Each unset conditional criterion becomes a null element rather than being left out, so
		// the array length stays fixed. onStock true keeps store_amount greater than 0 and false
		// keeps only store_amount equal to 0, so amounts 5 and 0 pass true and false respectively,
		// and -1 passes neither. Each set SKU attribute adds its own sku_id subquery against Sku
		// ids, and skuName matches either name or short_name.
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("id", uid),
				new EqualFilter("activity_inventory_id", activityInventoryId),
				new EqualFilter("sku_store_item_id", skuStoreItemId),
				new EqualFilter("sku_id", skuId),
				new EqualFilter("state", state),
				onStock == null ? null : onStock ? new GreaterThanFilter("store_amount",0) : new EqualFilter("store_amount",0),
					skuName == null ? null : new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", 
							new FilterClause[] {new OrFilter(new LikeFilter("name", skuName), new LikeFilter("short_name", skuName))}),
					skuCode == null ? null : new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", 
							new FilterClause[] {new LikeFilter("code", skuCode)}),
					skuTypeUid == null ? null : new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", 
							new FilterClause[] {new EqualFilter("type_id", skuTypeUid)}),
					skuCategoryUid == null ? null : new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", 
							new FilterClause[] {new EqualFilter("category_id", skuCategoryUid)}),
					skuBrandUid == null ? null : new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", 
							new FilterClause[] {new EqualFilter("brand_id", skuBrandUid)}),
					skuState == null ? null : new SubQueryFilter<Sku>("sku_id", SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id", 
							new FilterClause[] {new EqualFilter("state", skuState)}),
					sorting
		};	
	}
	
	/**
	 * Only uid, onStock and the SKU fields are consulted, so a filter set only through
	 * activityInventoryId, skuStoreItemId or state still reports empty.
	 */
	public boolean isEmpty() {
			
			return uid == null
				&& skuId == null
				&& skuName == null
				&& skuCode == null
				&& skuTypeUid == null
				&& skuCategoryUid == null
				&& skuBrandUid == null
				&& skuState == null
				&& onStock == null;
	}

	private SortingClause getDefaultSorting() {
		return null;
	}
		
}
