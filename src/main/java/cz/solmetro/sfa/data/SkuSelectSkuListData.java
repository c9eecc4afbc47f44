/*
 * Runs one raw SQL query for the SKU picker and maps each cursor row to a row with public fields.
 * The filter chooses between an exact category and a whole category subtree, and the config can
 * cap the number of rows.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A row of the SKU selection: the active, non-competition SKUs of the filter's category, by name.
 */
public class SkuSelectSkuListData {
	public UUID skuId;
	public String skuName;
	public String skuCode;
	public UUID skuBasicUnitId;
	public SfaDecimal pricePerBasicUnit;

	public static List<SkuSelectSkuListData> getByFilter(SkuSelectConfig config, ISkuSelectable<?> entity, SkuSelectCustomFilter filter) {
		List<String> args = new ArrayList<>();
		// Bound to the first placeholder, type_id <> ?; SKUs that have no type are still kept by
		// the IS NULL branch.
		args.add(SkuType.CompetitionTypeUid.toString());
		String category = "";
		// In category mode the match is exact, and a null category means SKUs without a category.
		// Otherwise a given category also includes every descendant whose hierarchy_path starts
		// with the parent's path.
		if (filter.categoryMode) {
			category = filter.categoryUid == null ? " AND S.category_id IS NULL" : " AND S.category_id = ?";
		} else if (filter.categoryUid != null) {
			category = " AND S.category_id IN (SELECT C.id FROM tblSkuCategory C, tblSkuCategory P WHERE P.id = ? AND C.hierarchy_path LIKE P.hierarchy_path || '%')";
		}
		// Each category branch that contains a placeholder needs a non-null categoryUid, so the
		// number of arguments always matches the number of placeholders.
		if (filter.categoryUid != null) {
			args.add(filter.categoryUid.toString());
		}
		String sql = "SELECT S.id, S.name, S.code, S.basic_unit_id, S.price_per_basic_unit FROM tblSku S"
				+ " WHERE S.state = 'A' AND (S.type_id IS NULL OR S.type_id <> ?)" + category
				+ " ORDER BY S.name, S.code" + (config != null && config.limit > 0 ? " LIMIT " + config.limit : "");
		List<SkuSelectSkuListData> result = new ArrayList<>();
		// try-with-resources closes the cursor even if mapping a row throws.
		try (Cursor c = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sql, args.toArray(new String[0]))) {
			while (c.moveToNext()) {
				SkuSelectSkuListData row = new SkuSelectSkuListData();
				row.skuId = UUID.fromString(c.getString(0));
				row.skuName = c.getString(1);
				row.skuCode = c.getString(2);
				row.skuBasicUnitId = c.isNull(3) ? null : UUID.fromString(c.getString(3));
				// The price is read as a double and only then wrapped in an SfaDecimal.
				row.pricePerBasicUnit = c.isNull(4) ? null : new SfaDecimal(c.getDouble(4));
				result.add(row);
			}
		}
		return result;
	}
}
