/*
 * Builds the rows of the customer list: ClauseProvider assembles a select over tblCustomer with
 * left-joined optimization, segment and type tables, plus the relation table in one point mode.
 * CursorConvertor turns each result row into an immutable CustomerListItem, reading it by the
 * column aliases that the select defines. The item then works out its display strings and
 * frequency colour from the stored last-visit date and frequency each time a getter is called, so
 * the same item can show different day counts over time.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.graphics.Color;

import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.RawColumnClause;
import cz.solmetro.amber.dao.queryclauses.RawSortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.TableClauseCollection;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.entities.CustomerAddressInfo;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A row of the customer list with its texts and colours ready to show.
 */
public class CustomerListItem
{
	private final UUID id;
	private final String name;
	private final String address;
	private final String contact;
	private final String segmentName;
	private final String typeName;
	/**
	 * Kept as a Date rather than as text, so the day count and colour are recomputed on each call;
	 * null means no recorded visit.
	 */
	private final Date lastVisitDate;
	/**
	 * Days allowed between visits; a null frequency never turns the colour red.
	 */
	private final Integer visitFrequency;
	private final UUID relationId;
	private final CustomerState state;
	/**
	 * Colour text exactly as the select yields it, for example '#d80073' in the direct-order mode
	 * or '#ffffff' by default; it is passed on unparsed.
	 */
	private final String customerColor;

	public CustomerListItem(UUID id, String name, String address, String contact, String segmentName, String typeName,
			Date lastVisitDate, Integer visitFrequency, UUID relationId, CustomerState state, String customerColor)
	{
		this.id = id;
		this.name = name;
		this.address = address;
		this.contact = contact;
		this.segmentName = segmentName;
		this.typeName = typeName;
		this.lastVisitDate = lastVisitDate;
		this.visitFrequency = visitFrequency;
		this.relationId = relationId;
		this.state = state;
		this.customerColor = customerColor;
	}

	public UUID getId() { return id; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public String getContact() { return contact; }
	public String getSegmentName() { return segmentName; }
	public String getTypeName() { return typeName; }
	public UUID getRelationId() { return relationId; }
	public CustomerState getState() { return state; }
	public String getCustomerColor() { return customerColor; }

	/**
	 * The date of the last visit, or "-" without one.
	 */
	public String getLastVisitDate()
	{
		// Uses the MEDIUM date style of the device's default locale, so the text changes with the
		// language setting.
		return lastVisitDate == null ? "-" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastVisitDate);
	}

	/**
	 * Whole days since the last visit, or "-" without one.
	 */
	public String getDaysFromLastVisit()
	{
		Integer days = daysFromLastVisit();
		return days == null ? "-" : String.valueOf(days);
	}

	/**
	 * Red when the last visit is older than the visit frequency in days, gray otherwise.
	 */
	public int getFrequencyColor()
	{
		Integer days = daysFromLastVisit();
		// The comparison is strict: with a frequency of 14, a visit 14 days ago stays gray and one
		// 15 days ago turns red. A missing date or a missing frequency always gives gray.
		return days != null && visitFrequency != null && days > visitFrequency ? Color.RED : Color.GRAY;
	}

	private Integer daysFromLastVisit()
	{
		// Elapsed milliseconds are cut down to whole days, so a visit 36 hours ago gives 1 and one
		// 23 hours ago gives 0. A date in the future gives 0 or a negative count.
		return lastVisitDate == null ? null : (int) TimeUnit.MILLISECONDS.toDays(new Date().getTime() - lastVisitDate.getTime());
	}

	/**
	 * The select of the customer list for a filter. The filter's clauses apply to tblCustomer and
	 * its sorting is written with the table's name, as other tables with the same columns are
	 * joined.
	 */
	public static class ClauseProvider
	{
		public IClause[] getSelectClauses(CustomerFilter filter)
		{
			// Sorting clauses of the filter are dropped here because the order comes only from the
			// RawSortingClause at the end of the returned array.
			List<IClause> filterClauses = new ArrayList<IClause>();
			for (IClause clause : filter.getFilter())
			{
				if (!(clause instanceof SortingClause))
				{
					filterClauses.add(clause);
				}
			}

			IClause pointColor;
			JoinClause relationJoin = null;
			// The point colour column depends on a global setting that is read on every call. Only
			// the relation mode needs an extra join, so relationJoin stays null in every other
			// mode.
			switch (Setting.getCustomerListPointMode())
			{
				case CUSTOMER_TYPE:
					pointColor = new ColumnClause("tblCustomerType", "color", "CustomerColor");
					break;
				case CUSTOMER_SEGMENT:
					pointColor = new ColumnClause("tblCustomerSegment", "color", "CustomerColor");
					break;
				case CUSTOMER_RELATION:
					relationJoin = new JoinClause(JoinOperator.LEFT, "tblCustomerRelation", "id", "tblCustomer", "customer_relation_id");
					pointColor = new ColumnClause("tblCustomerRelation", "color", "CustomerColor");
					break;
				case CUSTOMER_IS_DIRECT_ORDER_ALLOWED:
					// The colour is chosen in SQL from the direct-order flag of tblCustomer
					// itself, so this mode needs no join.
					pointColor = new RawColumnClause("CASE WHEN tblCustomer.is_direct_order_allowed THEN '#d80073' ELSE '#0050ef' END AS CustomerColor");
					break;
				default:
					pointColor = new RawColumnClause("'#ffffff' AS CustomerColor");
			}

			// These aliases are the names that CursorConvertor looks up, and renaming one side
			// only makes that value read as null. When the filter has no sortingMode, the raw
			// ORDER BY of the default sorting is used.
			return new IClause[] {
				new ColumnClause("tblCustomer", "id", "Id"),
				new ColumnClause("tblCustomer", "name", "Name"),
				new ColumnClause("tblCustomer", "street", "AddressStreet"),
				new ColumnClause("tblCustomer", "address_land_registry_number", "AddressLandRegistryNumber"),
				new ColumnClause("tblCustomer", "address_house_number", "AddressHouseNumber"),
				new ColumnClause("tblCustomer", "city", "AddressCity"),
				new ColumnClause("tblCustomer", "contact_name", "ContactName"),
				new ColumnClause("tblCustomer", "phone", "Phone"),
				new ColumnClause("tblCustomerSegment", "name", "SegmentName"),
				new ColumnClause("tblCustomerType", "name", "TypeName"),
				new ColumnClause("tblCustomerOptimization", "last_activity_date_for_list", "LastActivityDateForList"),
				new ColumnClause("tblCustomer", "visit_frequency", "VisitFrequency"),
				new ColumnClause("tblCustomer", "customer_relation_id", "RelationId"),
				new ColumnClause("tblCustomer", "state", "State"),
				pointColor,
				new FromClause("tblCustomer"),
				new JoinClause(JoinOperator.LEFT, "tblCustomerOptimization", "customer_id", "tblCustomer", "id"),
				new JoinClause(JoinOperator.LEFT, "tblCustomerSegment", "id", "tblCustomer", "segment_id"),
				new JoinClause(JoinOperator.LEFT, "tblCustomerType", "id", "tblCustomer", "type_id"),
				relationJoin,
				new TableClauseCollection("tblCustomer", filterClauses.toArray(new IClause[0])),
				new RawSortingClause(filter.sortingMode == null ? CustomerFilter.getDefaultSorting().getRawOrderBy() : filter.sortingMode.getRawOrderBy())
			};
		}
	}

	/**
	 * Reads a row of the select above: the address is "street land registry/house, city", the
	 * contact "name phone".
	 */
	public static class CursorConvertor implements ICursorConvertor<CustomerListItem>
	{
		@Override
		public CustomerListItem convert(Cursor cursor)
		{
			// Builds the number part of the address first, for example land registry number 12 and
			// house number 3 give '12/3'; this part is then joined after the street.
			String numbers = CustomerAddressInfo.join("/", string(cursor, "AddressLandRegistryNumber"), string(cursor, "AddressHouseNumber"));
			String relation = string(cursor, "RelationId");
			String color = string(cursor, "CustomerColor");
			// The frequency arrives as text and is parsed into an Integer; a NULL column gives a
			// null frequency.
			String visitFrequency = string(cursor, "VisitFrequency");
			return new CustomerListItem(
					UUID.fromString(string(cursor, "Id")),
					string(cursor, "Name"),
					CustomerAddressInfo.join(", ", CustomerAddressInfo.join(" ", string(cursor, "AddressStreet"), numbers), string(cursor, "AddressCity")),
					CustomerAddressInfo.join(" ", string(cursor, "ContactName"), string(cursor, "Phone")),
					string(cursor, "SegmentName"),
					string(cursor, "TypeName"),
					date(string(cursor, "LastActivityDateForList")),
					visitFrequency == null ? null : Integer.valueOf(visitFrequency),
					relation == null ? null : UUID.fromString(relation),
					EnumUtils.valueToEnum(CustomerState.class, string(cursor, "State")),
					color);
		}

		/**
		 * Returns null both for an SQL NULL and for a column missing from the cursor, so every
		 * value read through it is optional.
		 */
		private static String string(Cursor cursor, String column)
		{
			int index = cursor.getColumnIndex(column);
			return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
		}

		private static Date date(String value)
		{
			if (value == null) return null;
			try
			{
				// Creates a new formatter on each call and uses the US locale, so parsing does not
				// depend on the device language. Text in any other form yields null, as does a
				// null value, and the item then shows '-'.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
			}
			catch (ParseException e)
			{
				return null;
			}
		}
	}
}
