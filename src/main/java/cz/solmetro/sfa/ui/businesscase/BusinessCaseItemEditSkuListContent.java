/*
 * Loads the SKUs offered for a business case item editor into a cursor and shows them in a list.
 * load builds a SQL template and replaces each %placeholder% token with a join or condition picked
 * from the filter's current values, or with nothing. Every SKU is left-joined to the items of the
 * given business case, so SKUs without an item still appear, with null item columns. The nested
 * Control reads the cursor through a BagItem, so load must run before the list reads data(). clear
 * closes that cursor, and positionBySkuId scans it to find a row.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.sql.FullTextFilter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.DataListControl.SelectedItem;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.sfa.entities.automax.SkuCategoryIdByDivision;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.util.UUID;

public class BusinessCaseItemEditSkuListContent implements ControlContent {

	/**
	 * Initializes a new instance of the {@link BusinessCaseItemEditSkuListContent} class.
	 */
	public BusinessCaseItemEditSkuListContent(UUID businessCaseId, BusinessCaseItemCustomFilter filter) {
		this.businessCaseId = businessCaseId;
		this.date = SfaDate.getToday();
		this.filter = filter;
		// Starts as an empty MatrixCursor with no columns, so data() and clear() work before the
		// first load.
		this.data = new MatrixCursor(new String[] {});
	}

	/**
	 * Used in the LEFT JOIN condition, so the item columns come only from this business case's
	 * items.
	 */
	private final UUID businessCaseId;
	private final SfaDate date;
	private final BusinessCaseItemCustomFilter filter;

	private Cursor data;

	public Cursor data() {
		return data;
	}

	/**
	 * Picks the category, builds the query text and replaces data with a new database cursor; rows
	 * are sorted by name, then code, then id.
	 */
	@Override
	public void load() throws Exception {
		// With no category in the filter, the SkuCategoryIdByDivision value is used; if that is
		// also null, the category join and condition are both dropped.
		UUID categoryFilterId = (UUID) filter.categoryId().value();
		if (categoryFilterId == null) {
			categoryFilterId = new SkuCategoryIdByDivision().value();
		}

		// @formatter:off
		String select = 
				"SELECT\n" +
				"    S.id AS SkuId,\n" +
				"    S.name AS SkuName,\n" +
				"    S.code AS SkuCode,\n" +
				"    S.primary_photo_id AS SkuPrimaryPhotoId,\n" +
				"    BCI.id AS ItemId,\n" +
				"    BCI.monthly_sales_amount AS ItemMonthlySalesAmount,\n" +
				"    BCI.price_per_basic_unit AS ItemPricePerBasicUnit,\n" +
				"    BCI.nominal_revenue AS ItemNominalRevenue,\n" +
				"    BCI.state AS ItemState\n" +
				"FROM \n" +
				"    tblSku S\n" +
				"    LEFT JOIN tblSkuPackage SP ON SP.sku_id = S.id\n" +
				"%hierarchy_id_join%" +				
				"%category_id_join%" +
				"%brand_id_join%" +
				"%tag_id_join%" +
				"%price_id_join%" +
				"    LEFT JOIN tblBusinessCaseItem BCI ON BCI.sku_id = S.id AND BCI.business_case_id = '" + businessCaseId + "'\n" +
				"WHERE\n" +
				"    S.state = 'A'" +
				"    AND S.type_id = 'b9df1306-6533-4f26-8b31-b51028eb16dd'\n" +
				"%sku_name%" +
				"%sku_code%" +
				"%hierarchy_id_where%" +				
				"%category_id_where%" +
				"%brand_id_where%" +
				"%tag_id_where%" +
				"%price_id_where%" +
				"%item_included%" +
				"GROUP BY\n" +
				"    S.id,\n" +
				"    S.name,\n" +
				"    S.code,\n" +
				"    BCI.monthly_sales_amount,\n" +
				"    BCI.state\n" +
				"ORDER BY\n" +
				"    S.name,\n" +
				"    S.code,\n" +
				"    S.id";
		
		// An empty replacement removes a placeholder, so an unset filter adds neither a join nor a
		// condition. Hierarchy, category and brand match the selected node and its descendants,
		// because any hierarchy_path that begins with the selected node's path passes the LIKE.
		// For example, 'A/B' matches 'A/B' and 'A/B/C'. The code text matches either the SKU code
		// or a package EAN. Two tags produce IN ('t1', 't2'). The price range has no limit on a
		// side whose bound is null. For included, -1 adds no condition, 0 keeps SKUs without an
		// active item, and any other value keeps only SKUs with state 'A' items.
		select = select
				.replace(
						"%sku_name%",
						filter.name().value().isEmpty() ? "" : ("    AND " + new FullTextFilter("S.name", (String)filter.name().value()).asString() + "\n"))				
				.replace(
						"%sku_code%",
						filter.code().value().isEmpty() ? "" : ("    AND (" + new FullTextFilter("S.code", (String)filter.code().value()).asString() + " OR " + new FullTextFilter("SP.ean", (String)filter.code().value()).asString() + ")\n"))
				.replace(
						"%hierarchy_id_join%", 
						filter.hierarchyId().value() == null ? "" : "    LEFT JOIN tblSkuHierarchyLevel SHL ON SHL.id = S.hierarchy_level_id\n")
				.replace(
						"%hierarchy_id_where%", 
						filter.hierarchyId().value() == null ? "" : ("    AND SHL.hierarchy_path LIKE (SELECT hierarchy_path FROM tblSkuHierarchyLevel WHERE id = '" + filter.hierarchyId().value() + "') || '%'\n"))
				.replace(
						"%category_id_join%", 
						categoryFilterId == null ? "" : "    LEFT JOIN tblSkuCategory SCAT ON SCAT.id = S.category_id\n")
				.replace(
						"%category_id_where%", 
						categoryFilterId == null ? "" : ("    AND SCAT.hierarchy_path LIKE (SELECT hierarchy_path FROM tblSkuCategory WHERE id = '" + categoryFilterId + "') || '%'\n"))
				.replace(
						"%brand_id_join%", 
						filter.brandId().value() == null ? "" : "    LEFT JOIN tblSkuBrand SBR ON SBR.id = S.brand_id\n")
				.replace(
						"%brand_id_where%", 
						filter.brandId().value() == null ? "" : ("    AND SBR.hierarchy_path LIKE (SELECT hierarchy_path FROM tblSkuBrand WHERE id = '" + filter.brandId().value() + "') || '%'\n"))
				.replace(
						"%tag_id_join%", 
						filter.tagIds().value() == null || !filter.tagIds().value().iterator().hasNext() ? "" : "    LEFT JOIN tblSkuEntityTag SETAG ON SETAG.sku_id = S.id\n")
				.replace(
						"%tag_id_where%", 
						filter.tagIds().value() == null || !filter.tagIds().value().iterator().hasNext() ? "" : ("    AND SETAG.tag_id IN (" + new Joined(", ", new Mapped<UUID, TextOf>(tagId -> new TextOf("'" + tagId + "'"), filter.tagIds().value())).asString() + ")\n"))
				.replace(
						"%price_id_join%",
						filter.priceId().value() == null ? "" : ("    LEFT JOIN tblNumericRange NR ON NR.id = '" + filter.priceId().value() + "'\n"))
				.replace(
						"%price_id_where%",
						filter.priceId().value() == null ? "" : ("    AND (NR.min_value IS NULL OR CAST(S.price_per_basic_unit AS decimal) >= CAST(NR.min_value AS decimal)) AND (NR.max_value IS NULL OR CAST(S.price_per_basic_unit AS decimal) <= CAST(NR.max_value AS decimal))\n"))
				.replace(
						"%item_included%", 
						filter.included().value() == -1 ? "" : (filter.included().value() == 0 ? "    AND (BCI.state IS NULL OR BCI.state <> 'A')\n" : "    AND BCI.state = 'A'\n"))
					;	
		// @formatter:on

		// load data
		data = DbAdapter.getInstance().getDb().getCursor(select, StatementBuilder.StatementType.SELECT);
	}

	/**
	 * Closes the current cursor but keeps the reference, so data() and positionBySkuId must not be
	 * used until load runs again.
	 */
	@Override
	public void clear() throws Exception {
		data.close();
	}

	/**
	 * Scans linearly from the first row and returns the position of the first row whose SkuId
	 * equals skuId. It returns -1 when nothing matches or the cursor is empty. As a side effect,
	 * the cursor is left on the match or after the last row.
	 */
	public int positionBySkuId(UUID skuId) throws Exception {
		data.moveToFirst();
		while (!data.isAfterLast()) {
			UUID sid = UUID.fromString(data.getString(data.getColumnIndex("SkuId")));
			if (sid.equals(skuId)) {
				return data.getPosition();
			}
			data.moveToNext();
		}

		return -1;
	}

	/**
	 * Wraps a DataListControl whose data supplier calls cont.value().data() each time, so the list
	 * always sees the cursor from the latest load.
	 */
	public final static class Control extends ControlWrap {

		/**
		 * Initializes a new instance of the {@link Control} class.
		 */
		public Control(Value<Context> context, Value<Integer> position, Procedure<SelectedItem> select, BagItem<BusinessCaseItemEditSkuListContent> cont) {
			// Each row shows the SKU name with the monthly sales amount, then the code with the
			// price per basic unit, then the nominal revenue. The item values appear only when
			// ItemState is 'A' and are otherwise empty text, so a SKU without an active item shows
			// just its name and code. A null primary photo id is passed on as null.
			super(

					new DataListControl(context, () -> cont.value().data(), position, select, new StandardListItemControl<>(context,
							new SkuPreviewListItemControl<>(context,

									new DefaultActionBarPreparedListItemControl<>(new DetailsListItemControl<>(new MainRowListItemControl<>(cursor -> cursor.getString(cursor.getColumnIndex("SkuName")),
											new Alternative<>(
													cursor -> !cursor.isNull(cursor.getColumnIndex("ItemState")) && cursor.getString(cursor.getColumnIndex("ItemState")).equals("A"),
													cursor -> String.valueOf(cursor.getInt(cursor.getColumnIndex("ItemMonthlySalesAmount"))),
													cursor -> "")),
											new InfoRowListItemControl<>(cursor -> cursor.getString(cursor.getColumnIndex("SkuCode")),
													new Alternative<>(
															cursor -> !cursor.isNull(cursor.getColumnIndex("ItemState")) && cursor.getString(cursor.getColumnIndex("ItemState")).equals("A"),
															new Money<>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("ItemPricePerBasicUnit")))),
															cursor -> "")),
											new InfoRowListItemControl<>(cursor -> "",
													new Alternative<>(
															cursor -> !cursor.isNull(cursor.getColumnIndex("ItemState")) && cursor.getString(cursor.getColumnIndex("ItemState")).equals("A"),
															new Money<>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("ItemNominalRevenue")))),
															cursor -> "")))),
									// primary photo of the SKU, if any
									cursor -> cursor.isNull(cursor.getColumnIndex("SkuPrimaryPhotoId")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("SkuPrimaryPhotoId")))))));
		}
	}
}
