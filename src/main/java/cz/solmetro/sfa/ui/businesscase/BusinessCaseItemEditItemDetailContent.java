/*
 * Loads one SKU together with its line in a business case, lets the user edit the line's price,
 * monthly sales amount, revenue dates, revenue figures and margin, and writes the line plus
 * recomputed business-case totals back to the database. load reads the SKU left-joined with any
 * existing line into plain fields. Each edit handler first reactivates the line through setupItem,
 * stores the new value, reruns the dependent recomputations and then calls save. save debounces
 * writes through a 500 ms Timer whose task runs saveImmediately, and clear cancels that timer and
 * flushes at once. The nested Control builds the form, whose fields read and write these fields
 * through the shared content bag item.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DecimalEditControl;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.Field;
import cz.solmetro.amber.ui.base.controls.common.IntegerEditControl;
import cz.solmetro.amber.ui.base.controls.common.MoneyEditControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.TitledControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.automax.IsBlueDivision;
import cz.solmetro.sfa.filters.BusinessCaseItemFilter;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Holds editor state for exactly one business case and SKU pair. Fields are read by the form's
 * lambdas and written by the handlers on the caller's thread, while saveImmediately may run on a
 * Timer background thread.
 */
public class BusinessCaseItemEditItemDetailContent
    implements ControlContent
{
  /**
   * Both ids stay fixed for the object's life. A null skuId makes load return early, so loaded
   * stays false and no edit is ever persisted.
   */
  private final UUID businessCaseId;
  private final UUID skuId;

  private String skuName = "";
  /**
   * Null means no row exists yet. saveImmediately creates the row and keeps its id, so later saves
   * load and update that row instead of inserting another.
   */
  private UUID itemId;
  /**
   * Any state other than Active makes load ignore the stored values, and makes setupItem reset
   * them on the first edit.
   */
  private EntityState itemState = EntityState.Inactive;
  /**
   * -1 is the marker for "no position assigned"; saveImmediately replaces it with the next free
   * position in the case.
   */
  private int itemPosition = -1;
  private SfaDecimal itemPricePerBasicUnit = SfaDecimal.ZERO;
  private Integer itemMonthlySalesAmount = 0;
  private SfaDate itemRevenueFromDate = SfaDate.getToday();
  private SfaDate itemRevenueToDate = SfaDate.getToday();
  private SfaDecimal itemMonthlyRevenue = SfaDecimal.ZERO;
  private SfaDecimal itemNominalRevenue = SfaDecimal.ZERO;
  private SfaDecimal itemTotalSalesAmount = SfaDecimal.ZERO;
  private SfaDecimal itemExpectedNetProfit = SfaDecimal.ZERO;
  private SfaDecimal itemMarginPercentage = SfaDecimal.ZERO;

  /**
   * The SKU's catalogue price, used as the starting price whenever a missing or inactive line is
   * first shown or edited.
   */
  private SfaDecimal skuPricePerBasicUnit = SfaDecimal.ZERO;

  /**
   * loaded gates save, so nothing is scheduled before load has filled the fields. changed stays
   * true until a write of the current state finishes.
   */
  private boolean loaded;
  private boolean changed;
  /**
   * Incremented on every save. It is volatile because the Timer thread reads it in saveImmediately
   * while edits increment it on the caller's thread.
   */
  private volatile int changeCount;
  /**
   * Replaced on every save because a cancelled java.util.Timer throws IllegalStateException on any
   * later schedule call.
   */
  private Timer timer = new Timer();

  public BusinessCaseItemEditItemDetailContent(
      UUID businessCaseId,
      UUID skuId)
  {
    this.businessCaseId = businessCaseId;
    this.skuId = skuId;
  }

  @Override
  public void load()
      throws Exception
  {
    // Without a SKU nothing is queried and loaded stays false.
    if (this.skuId == null)
    {
      return;
    }

    // The query starts from tblSku and left-joins the item, so one row comes back even when the
    // case has no line for this SKU; in that case every item_ column is NULL.
    String sql = "SELECT\n" +
                 "	S.id AS sku_id,\n" +
                 "	S.name AS sku_name,\n" +
                 "	BCI.id AS item_id,\n" +
                 "	BCI.position AS item_position,\n" +
                 "	BCI.state AS item_state,\n" +
                 "	BCI.price_per_basic_unit AS item_price_per_basic_unit,\n" +
                 "	BCI.monthly_sales_amount AS item_monthly_sales_amount,\n" +
                 "	BCI.revenue_from_date AS item_revenue_from_date,\n" +
                 "	BCI.revenue_to_date AS item_revenue_to_date,\n" +
                 "	BCI.monthly_revenue AS item_monthly_revenue,\n" +
                 "	BCI.nominal_revenue AS item_nominal_revenue\n" +
                 "	,BCI.total_sales_amount AS item_total_sales_amount,\n" +
                 "	BCI.expected_net_profit AS item_expected_net_profit,\n" +
                 "	BCI.margin_percentage AS item_margin_percentage,\n" +
                 "	S.price_per_basic_unit AS sku_price_per_basic_unit\n" +
                 "FROM\n" +
                 "	tblSku S\n" +
                 "	LEFT JOIN tblBusinessCaseItem BCI ON BCI.business_case_id = '" + this.businessCaseId + "' AND BCI.sku_id = S.id\n" +
                 "WHERE\n" +
                 "	S.id = '" + this.skuId + "'";

    try (Cursor cursor = new CursorValue(() -> sql).value())
    {
      cursor.moveToFirst();

      this.skuName = cursor.getString(cursor.getColumnIndex("sku_name"));

      // A NULL item_id means no line exists; itemId stays null so the first save inserts one.
      this.itemId =
          cursor.isNull(cursor.getColumnIndex("item_id"))
          ? null
          : UUID.fromString(cursor.getString(cursor.getColumnIndex("item_id")));
      this.itemPosition =
          cursor.isNull(cursor.getColumnIndex("item_position"))
          ? -1
          : cursor.getInt(cursor.getColumnIndex("item_position"));
      // State is read before the value columns because every one of them is zeroed or defaulted
      // unless the state is Active.
      this.itemState =
          cursor.isNull(cursor.getColumnIndex("item_state"))
          ? EntityState.Inactive
          : EnumUtils.valueToEnum(EntityState.class, cursor.getString(cursor.getColumnIndex("item_state")));
      // An existing but inactive line is treated like a missing one: for example, a stored price
      // of 12.00 on an inactive row loads as 0 here and then as the SKU price below.
      this.itemPricePerBasicUnit =
          new SfaDecimal(
            cursor.isNull(cursor.getColumnIndex("item_price_per_basic_unit")) || !this.itemState.equals(EntityState.Active)
            ? "0"
            : cursor.getString(cursor.getColumnIndex("item_price_per_basic_unit")));
      this.itemMonthlySalesAmount =
          cursor.isNull(cursor.getColumnIndex("item_monthly_sales_amount")) || !this.itemState.equals(EntityState.Active)
          ? 0
          : cursor.getInt(cursor.getColumnIndex("item_monthly_sales_amount"));
      this.itemRevenueFromDate =
          cursor.isNull(cursor.getColumnIndex("item_revenue_from_date")) || !this.itemState.equals(EntityState.Active)
          ? SfaDate.getToday()
          : new SfaDate(cursor.getLong(cursor.getColumnIndex("item_revenue_from_date")));
      this.itemRevenueToDate =
          cursor.isNull(cursor.getColumnIndex("item_revenue_to_date")) || !this.itemState.equals(EntityState.Active)
          ? SfaDate.getToday()
          : new SfaDate(cursor.getLong(cursor.getColumnIndex("item_revenue_to_date")));
      this.itemMonthlyRevenue =
          new SfaDecimal(
            cursor.isNull(cursor.getColumnIndex("item_monthly_revenue")) || !this.itemState.equals(EntityState.Active)
            ? "0"
            : cursor.getString(cursor.getColumnIndex("item_monthly_revenue")));
      this.itemNominalRevenue =
          new SfaDecimal(
            cursor.isNull(cursor.getColumnIndex("item_nominal_revenue")) || !this.itemState.equals(EntityState.Active)
            ? "0"
            : cursor.getString(cursor.getColumnIndex("item_nominal_revenue")));
      this.itemTotalSalesAmount =
          new SfaDecimal(
              cursor.isNull(cursor.getColumnIndex("item_total_sales_amount")) || !this.itemState.equals(EntityState.Active)
              ? "0"
              : cursor.getString(cursor.getColumnIndex("item_total_sales_amount")));
      this.itemExpectedNetProfit =
          new SfaDecimal(
              cursor.isNull(cursor.getColumnIndex("item_expected_net_profit")) || !this.itemState.equals(EntityState.Active)
              ? "0"
              : cursor.getString(cursor.getColumnIndex("item_expected_net_profit")));
      this.itemMarginPercentage =
          new SfaDecimal(
              cursor.isNull(cursor.getColumnIndex("item_margin_percentage")) || !this.itemState.equals(EntityState.Active)
              ? "0"
              : cursor.getString(cursor.getColumnIndex("item_margin_percentage")));

      this.skuPricePerBasicUnit =
          new SfaDecimal(cursor.getString(cursor.getColumnIndex("sku_price_per_basic_unit")));
      // Without an active item price, fall back to the SKU price
      if (cursor.isNull(cursor.getColumnIndex("item_price_per_basic_unit"))
          || !this.itemState.equals(EntityState.Active))
      {
        this.itemPricePerBasicUnit = new SfaDecimal(cursor.getString(cursor.getColumnIndex("sku_price_per_basic_unit")));
      }
    }

    // Set only after every column was read, so a failing query leaves saving disabled.
    this.loaded = true;
  }

  @Override
  public void clear()
      throws Exception
  {
    // Cancelling first stops the pending debounce task from writing again after this flush. A task
    // that is already running is serialized with this call by the synchronized saveImmediately,
    // which returns at once when nothing changed.
    this.timer.cancel();
    this.saveImmediately();
  }

  /**
   * Every handler calls setupItem before storing its value. The reverse order would let the reset
   * overwrite the value just typed on a new line, replacing a first price with the SKU price.
   */
  private void onItemPricePerBasicUnitChanged(
      SfaDecimal value)
      throws Exception
  {
    this.setupItem();

    this.itemPricePerBasicUnit = value;
    // A price change flows on to monthly revenue, then nominal revenue, then expected net profit.
    this.recomputeItemMonthlyRevenue();

    this.save();
  }

  private void onItemMonthlySalesAmountChanged(
      Integer value)
      throws Exception
  {
    this.setupItem();

    this.itemMonthlySalesAmount = value;
    this.recomputeItemMonthlyRevenue();
    // The sales amount feeds both the revenue chain and the total sales amount, so both are
    // recomputed.
    this.recomputeTotalSalesAmount();

    this.save();
  }

  private void onItemRevenueFromDateChanged(
      SfaDate value)
      throws Exception
  {
    this.setupItem();

    this.itemRevenueFromDate = value;
    // Monthly revenue stays as it is; only the month count changes, so nominal revenue, expected
    // profit and total sales amount are derived again.
    this.recomputeNominalRevenue();
    this.recomputeTotalSalesAmount();

    this.save();
  }

  private void onItemRevenueToDateChanged(
      SfaDate value)
      throws Exception
  {
    this.setupItem();

    this.itemRevenueToDate = value;
    this.recomputeNominalRevenue();
    this.recomputeTotalSalesAmount();

    this.save();
  }

  private void onItemMonthlyRevenueChanged(
      SfaDecimal value)
      throws Exception
  {
    this.setupItem();

    this.itemMonthlyRevenue = value;
    // A direct edit keeps price and amount untouched; only nominal revenue and expected net profit
    // follow the new monthly figure.
    this.recomputeNominalRevenue();

    this.save();
  }

  private void onItemNominalRevenueChanged(
      SfaDecimal value)
      throws Exception
  {
    // No recomputation runs here, so expected net profit keeps the value derived from the previous
    // nominal revenue.
    this.setupItem();
    this.itemNominalRevenue = value;
    this.save();
  }

  private void onItemMarginPercentageChanged(
          SfaDecimal value)
          throws Exception
  {
    this.setupItem();
    this.itemMarginPercentage = value;
    // Only expected net profit depends on the margin; the revenue figures are unaffected.
    this.recomputeItemExpectedNetProfit();
    this.save();
  }

  private void recomputeItemExpectedNetProfit()
          throws Exception
  {
    // The margin is a percentage: nominal revenue 12000 with margin 25 gives 12000 × (25 / 100) =
    // 3000.
    this.itemExpectedNetProfit = this.itemNominalRevenue.multiply(this.itemMarginPercentage.divide(100));
  }

  private void recomputeItemMonthlyRevenue()
      throws Exception
  {
    // With price 10.50 and amount 100, monthly revenue becomes 1050. The nominal revenue and
    // expected profit below are then derived from it.
    this.itemMonthlyRevenue = this.itemPricePerBasicUnit.multiply(this.itemMonthlySalesAmount.intValue());

    this.recomputeNominalRevenue();
  }

  private void recomputeNominalRevenue()
      throws Exception
  {
    // Number of calendar months covered, both ends inclusive
    int months =
        (this.itemRevenueToDate.getYear() - this.itemRevenueFromDate.getYear()) * 12
        + (this.itemRevenueToDate.getMonth() - this.itemRevenueFromDate.getMonth())
        + 1;

    // Days of the month are ignored. A range from November of one year to February of the next
    // gives 1 × 12 + (2 − 11) + 1 = 4 months, so a monthly revenue of 1050 yields nominal revenue
    // 4200.
    this.itemNominalRevenue = this.itemMonthlyRevenue.multiply(months);
    this.recomputeItemExpectedNetProfit();
  }

  private void recomputeTotalSalesAmount()
          throws Exception
  {
    // The same month count as in recomputeNominalRevenue. A to-date earlier than the from-date
    // gives a count of zero or less, and the product follows that sign.
    int months =
            (this.itemRevenueToDate.getYear() - this.itemRevenueFromDate.getYear()) * 12
            + (this.itemRevenueToDate.getMonth() - this.itemRevenueFromDate.getMonth())
            + 1;
    // Amount 100 over 4 months gives 400; the multiplication is done in int before conversion.
    this.itemTotalSalesAmount = new SfaDecimal(this.itemMonthlySalesAmount.intValue() * months);
  }

  private void setupItem()
      throws Exception
  {
    // Only a line that is not yet Active is reset and activated. An Active line keeps its values,
    // so later edits build on the current figures.
    if (this.itemState != EntityState.Active)
    {
      // -1 makes saveImmediately append the line after the case's existing items.
      this.itemPosition = -1;
      this.itemPricePerBasicUnit = SfaDecimal.ZERO;
      this.itemMonthlySalesAmount = 0;
      this.itemRevenueFromDate = SfaDate.getToday();
      this.itemRevenueToDate = SfaDate.getToday();
      this.itemMonthlyRevenue = SfaDecimal.ZERO;
      this.itemNominalRevenue = SfaDecimal.ZERO;
      this.itemState = EntityState.Active;

      // Overrides the zero set above, so a reactivated line starts at the SKU's catalogue price.
      this.itemPricePerBasicUnit = this.skuPricePerBasicUnit;
    }

  }

  private void save()
      throws Exception
  {
    // Edits arriving before load completes neither mark the state changed nor schedule a write.
    if (!this.loaded)
    {
      return;
    }

    this.changed = true;
    this.changeCount++;

    // Debounce: persist only after 500 ms without further changes
    this.timer.cancel();
    // Each Timer owns its own background thread, and the task below runs saveImmediately on that
    // thread.
    this.timer = new Timer();
    this.timer.schedule(
      new TimerTask()
      {
        @Override
        public void run()
        {
          saveImmediately();
        }
      },
      500L);
  }

  /**
   * synchronized, so the timer task and clear never write the same line and case at the same time.
   */
  private synchronized void saveImmediately()
  {
    if (!this.changed)
    {
      return;
    }

    // Snapshot used at the end to detect edits made while this write was running.
    int changeCountAtStart = this.changeCount;

    BusinessCaseItem item;
    if (this.itemId == null)
    {
      item = new BusinessCaseItem();
      item.setBusinessCaseId(this.businessCaseId);
      item.setSkuId(this.skuId);

      // Keeping the new entity's id makes the next save take the load branch instead of creating a
      // second row.
      this.itemId = item.getId();
    }
    else
    {
      item = SfaApp.getInstance().getDao(BusinessCaseItem.class).load(this.itemId);
    }

    // COALESCE turns an empty case into -1, so the first line gets position 0; positions 0, 1 and
    // 2 give 3. If the query throws, the error is logged and the position stays -1, so the next
    // save tries again.
    if (this.itemPosition == -1)
    {
      try
      {
        this.itemPosition =
          new SingleOutcome<>(
            (Text) () ->
              "SELECT COALESCE(MAX(position), -1)\n" +
                "FROM tblBusinessCaseItem\n" +
                "WHERE business_case_id = '" + businessCaseId + "'",
            Integer.class)
          .load()
          + 1;
      }
      catch (Exception e)
      {
        LogMessage.logException(e);
      }
    }

    // Every in-memory field is copied onto the entity before its single save call.
    item.setState(this.itemState);
    item.setPosition(this.itemPosition);
    item.setPricePerBasicUnit(this.itemPricePerBasicUnit);
    item.setMonthlySalesAmount(this.itemMonthlySalesAmount);
    item.setMonthlyRevenue(this.itemMonthlyRevenue);
    item.setRevenueFromDate(this.itemRevenueFromDate);
    item.setRevenueToDate(this.itemRevenueToDate);
    item.setNominalRevenue(this.itemNominalRevenue);
    item.setUpdatedDatetime(new Date());
    item.setTotalSalesAmount(this.itemTotalSalesAmount);
    item.setExpectedNetProfit(this.itemExpectedNetProfit);
    item.setMarginPercentage(this.itemMarginPercentage);
    item.save();

    // The item is saved before this query, so the totals below already include the values just
    // written.
    SfaDecimal totalNominalRevenue = SfaDecimal.ZERO;

    BusinessCaseItemFilter filter = new BusinessCaseItemFilter();
    filter.businessCaseId = item.getBusinessCaseId();
    filter.state = EntityState.Active;
    List<BusinessCaseItem> items =
        SfaApp.getInstance()
              .getDao(BusinessCaseItem.class)
              .getByFilter(filter);

    SfaDate revenueFromDate = null;
    SfaDate revenueToDate = null;

    // Sums nominal revenue and finds the earliest from-date and latest to-date across active
    // lines. With no active line both dates stay null.
    for (BusinessCaseItem i : items)
    {
      totalNominalRevenue = totalNominalRevenue.add(i.getNominalRevenue());

      if (revenueFromDate == null
          || i.getRevenueFromDate().before(revenueFromDate))
      {
        revenueFromDate = i.getRevenueFromDate();
      }

      if (revenueToDate == null
          || i.getRevenueToDate().after(revenueToDate))
      {
        revenueToDate = i.getRevenueToDate();
      }
    }

    BusinessCase bc = SfaApp.getInstance().getDao(BusinessCase.class).load(item.getBusinessCaseId());
    bc.setNominalRevenue(totalNominalRevenue);
    // Weighted revenue is nominal revenue scaled by the case's probability percentage: 4200 at
    // probability 40 gives 4200 × 40 / 100 = 1680.
    bc.setWeightedRevenue(totalNominalRevenue.multiply(bc.getProbability()).divide(100));
    bc.setRevenueFromDate(revenueFromDate);
    bc.setRevenueToDate(revenueToDate);
    SfaDecimal totalSalesAmount = SfaDecimal.ZERO;
    SfaDecimal expectedNetProfit = SfaDecimal.ZERO;
    for (BusinessCaseItem bcItem : items)
    {
      // Lines with a missing total sales amount or expected profit count as zero here.
      totalSalesAmount = totalSalesAmount.add(bcItem.getTotalSalesAmount() == null ? SfaDecimal.ZERO : bcItem.getTotalSalesAmount());
      expectedNetProfit = expectedNetProfit.add(bcItem.getExpectedNetProfit() == null ? SfaDecimal.ZERO : bcItem.getExpectedNetProfit());
    }
    bc.setTotalSalesAmount(totalSalesAmount);
    bc.setTotalNetProfit(expectedNetProfit);
    bc.setUpdatedDatetime(new Date());
    bc.save();

    // This is cleared only after both the item and the business case are saved. If either throws,
    // changed stays true and the next call writes again. It also stays true when another change
    // arrived while this write was running.
    if (this.changeCount == changeCountAtStart)
    {
      this.changed = false;
    }
  }

  /**
   * A form control bound to one content object; it holds no state of its own beyond what
   * ControlWrap keeps.
   */
  public static final class Control
      extends ControlWrap
  {
    public Control(
        Value<Context> context,
        BagItem<BusinessCaseItemEditItemDetailContent> content)
    {
      super(createContent(context, content));
    }

    /**
     * The title reads the SKU name on each call. The WatchdogControl subscribes to the content bag
     * item and announces its target whenever the content announces, so derived fields such as
     * nominal revenue and total sales amount are redrawn after any edit.
     */
    private static TitledControl createContent(
        Value<Context> context,
        BagItem<BusinessCaseItemEditItemDetailContent> content)
    {
      return
          new TitledControl(
            context,
            () -> content.value().skuName,
            new WatchdogControl(
              new DetailsControl(
                context,
                new SegmentControl(
                  context,
                  new EditableFieldsControl(
                    context,
                    new StandardField(
                      context,
                      R.string.business_case_item_price_per_basic_unit,
                      new MoneyEditControl(
                        context,
                        () -> content.value().itemPricePerBasicUnit,
                        (Procedure<SfaDecimal>) v ->
                        {
                          // The handler runs before announce, so observers redraw from the
                          // recomputed values.
                          content.value().onItemPricePerBasicUnitChanged(v);
                          content.announce();
                        })),
                    new StandardField(
                      context,
                      R.string.monthly_sales_amount,
                      new IntegerEditControl(
                        context,
                        () -> content.value().itemMonthlySalesAmount,
                        (Procedure<Integer>) value ->
                        {
                          content.value().onItemMonthlySalesAmountChanged(value);
                          content.announce();
                        })),
                    new StandardField(
                        context,
                        R.string.revenue_from_date,
                        new SfaDateEditControl(
                            context,
                            () -> content.value().itemRevenueFromDate,
                            () -> null,
                            () -> content.value().itemRevenueToDate,
                            (Procedure<SfaDate>) value ->
                            {
                              // The from-date control receives null and the live to-date as its
                              // two extra suppliers; the to-date control below receives the live
                              // from-date and null.
                              content.value().onItemRevenueFromDateChanged(value);
                              content.announce();
                            })),
                    new StandardField(
                        context,
                        R.string.revenue_to_date,
                        new SfaDateEditControl(
                            context,
                            () -> content.value().itemRevenueToDate,
                            () -> content.value().itemRevenueFromDate,
                            () -> null,
                            (Procedure<SfaDate>) value ->
                            {
                              content.value().onItemRevenueToDateChanged(value);
                              content.announce();
                            })),
                    new StandardField(
                      context,
                      R.string.monthly_revenue,
                      new MoneyEditControl(
                        context,
                        () -> content.value().itemMonthlyRevenue,
                        (Procedure<SfaDecimal>) v ->
                        {
                          // This field is given ControlState.Disabled, so its change callback is
                          // wired up but the field is shown disabled.
                          content.value().onItemMonthlyRevenueChanged(v);
                          content.announce();
                        }),
                        (Value<ControlState>) ControlState.Disabled::new),
                    new StandardField(
                        context,
                        R.string.nominal_revenue,
                        new MoneyEditControl(
                            context,
                            () -> content.value().itemNominalRevenue,
                            (Procedure<SfaDecimal>) v ->
                            {
                              content.value().onItemNominalRevenueChanged(v);
                              content.announce();
                            }),
                        (Value<ControlState>) ControlState.Disabled::new),
                    new StandardField(
                            context,
                            R.string.total_sales_amount,
                            (Text) () -> TextUtils.formatDecimal(content.value().itemTotalSalesAmount)),
                    new StandardField(
                            context,
                            R.string.expected_net_profit,
                            (Text) () -> TextUtils.formatPriceWithCurrency(content.value().itemExpectedNetProfit),
                            new ControlState.EnabledHidden2(new IsBlueDivision())),
                    new StandardField(
                        context,
                        R.string.margin_percentage,
                        new DecimalEditControl(
                                context,
                                () -> content.value().itemMarginPercentage,
                                (Procedure<SfaDecimal>) v ->
                                {
                                  // This margin field and the expected-net-profit field both take
                                  // their state from ControlState.EnabledHidden2 with
                                  // IsBlueDivision.
                                  content.value().onItemMarginPercentageChanged(v);
                                  content.announce();
                                }),
                        new ControlState.EnabledHidden2(new IsBlueDivision()))))),
              (Watchdog) target ->
                  content.observe(
                    v -> target.announce(),
                    false)));
    }
  }
}
