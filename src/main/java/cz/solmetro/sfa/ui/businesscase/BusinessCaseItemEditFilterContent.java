/*
 * Supplies the option lists for a business case item filter as five cursors: hierarchy levels,
 * categories, brands, tags and price ranges. The constructor gives each field an empty,
 * column-less MatrixCursor, so the accessors return a cursor even before load runs. load replaces
 * every field with a query result from the shared DbAdapter database, each query limited to rows
 * whose state is 'A'. clear closes all five, and load assigns new cursors without closing earlier
 * ones.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.automax.SkuCategoryIdByDivision;

import java.util.UUID;

public class BusinessCaseItemEditFilterContent implements ControlContent {

	//#region Constructors
	public BusinessCaseItemEditFilterContent() {
		// These empty placeholders let clear() close all five fields without meeting null if it
		// runs before load().
		hierarchies = new MatrixCursor(new String[0]);
		categories = new MatrixCursor(new String[0]);
		brands = new MatrixCursor(new String[0]);
		tags = new MatrixCursor(new String[0]);
		prices = new MatrixCursor(new String[0]);
	}
	//#endregion
	
	//#region Properties
	private Cursor hierarchies;
	public Cursor hierarchies() {
		return this.hierarchies;
	}
	
	private Cursor categories;
	public Cursor categories() {
		return this.categories;
	}
	
	private Cursor brands;
	public Cursor brands() {
		return this.brands;
	}
	
	private Cursor tags;
	public Cursor tags() {
		return this.tags;
	}

	private Cursor prices;
	public Cursor prices() {
		return this.prices;
	}
	//#endregion

	//#region ControlContent implementation
	@Override
	public void load() throws Exception {
		String sql;
		
		// load hierarchies
		sql = "SELECT\n" +
		      "	SHL.id AS id,\n" +
		      "	SHL.name AS name,\n" +
		      "	SHL.hierarchy_index AS hierarchy_index,\n" +
		      "	SHL.hierarchy_path AS hierarchy_path,\n" +
		      "	SHL.hierarchy_name AS hierarchy_name\n" +
		      "FROM\n" +
		      "	tblSkuHierarchyLevel SHL\n" +
		      "WHERE\n" +
		      "	SHL.state = 'A'";
		this.hierarchies = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
		
		// load categories below the division's category
		SkuCategoryIdByDivision skuCategoryIdByDivision = new SkuCategoryIdByDivision();
		// A null id means no division category is set, so the path condition below is left out and
		// every active category outside the excluded type is listed.
		UUID skuCategoryId = skuCategoryIdByDivision.value();
		// Loads that SkuCategory and takes its hierarchy index. For example, index 12 adds
		// hierarchy_path LIKE '%/12/%', which keeps categories whose path contains 12 as a whole
		// slash-delimited segment, so it does not match 120.
		Integer skuCategoryIndex = skuCategoryId != null
			? Integer.valueOf(((SkuCategory)SfaApp.getInstance().getDao(SkuCategory.class).load(skuCategoryId)).getHierarchyIndex())
			: null;
		sql = "SELECT\n" +
		      "	SC.id AS id,\n" +
		      "	SC.name AS name,\n" +
		      "	SC.hierarchy_index AS hierarchy_index,\n" +
		      "	SC.hierarchy_path AS hierarchy_path,\n" +
		      "	SC.hierarchy_name AS hierarchy_name\n" +
		      "FROM\n" +
		      "	tblSkuCategory SC\n" +
		      "WHERE\n" +
		      "	SC.state = 'A'\n" +
		      "	AND SC.type_id <> 'cff8f989-fb89-4066-bf34-3fd2b73bf0b6'" +
		      (skuCategoryIndex != null ? "	AND SC.hierarchy_path LIKE '%/" + String.valueOf(skuCategoryIndex) + "/%'" : "");
		this.categories = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
		
		// load brands
		sql = "SELECT\n" +
		      "	SB.id AS id,\n" +
		      "	SB.name AS name,\n" +
		      "	SB.hierarchy_index AS hierarchy_index,\n" +
		      "	SB.hierarchy_path AS hierarchy_path,\n" +
		      "	SB.hierarchy_name AS hierarchy_name\n" +
		      "FROM\n" +
		      "	tblSkuBrand SB\n" +
		      "WHERE\n" +
		      "	SB.state = 'A'";
		this.brands = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
		
		// load tags
		sql = "SELECT\n" +
		      "	ET.id AS id,\n" +
		      "	ET.name AS name\n" +
		      "FROM\n" +
		      "	tblEntityTag ET\n" +
		      "WHERE\n" +
		      "	ET.state = 'A'\n" +
		      "	AND ET.tag_type_id = 'cc28a36d-0abf-4734-b05b-8b4d0ae5e33f'\n" +
		      "ORDER BY\n" +
		      "	ET.name,\n" +
		      "	ET.id";
		// Tags are ordered by name, with id as a tie-breaker, so their order stays the same
		// between loads.
		this.tags = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);

		// load SKU prices
		SfaApp ctx = SfaApp.getInstance();
		// A fixed row with a null id and the localized "all" label (place 0) is unioned with
		// active price-per-basic-unit ranges (place 1). Sorting on place first keeps that row at
		// the top, and ranges follow by position, name, then id. The label is pasted into the SQL
		// as literal text.
		sql = "SELECT id, name, position FROM (\n" +
		      "	SELECT null AS id, '" + ctx.getString(R.string.filter_all) + "' AS name, 0 AS position, 0 AS place\n" +
		      "	UNION\n" +
		      "	SELECT\n" +
		      "		NR.id AS id,\n" +
		      "		NR.name AS name,\n" +
              "    NR.position AS position,\n" +
              "  	1 AS place\n" +
		      "	FROM\n" +
		      "		tblNumericRange NR\n" +
		      "		JOIN tblNumericRangeType NRT ON NRT.id = NR.type_id\n" +
		      "	WHERE\n" +
		      "		NR.state = 'A'\n" +
		      "		AND NRT.range_key = 'Sku_PricePerBasicUnit'\n" +
		      ")\n" +
		      "ORDER BY\n" +
			  "	place,\n" +
			  "	position,\n" +
              "  name,\n" +
			  "  id";
		this.prices = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
	}

	@Override
	public void clear() throws Exception {
		// After this call the accessors return closed cursors until load runs again.
		hierarchies.close();
		categories.close();
		brands.close();
		tags.close();
		prices.close();
	}
	//#endregion
	
}
