/*
 * Stores one line of a business case as an ORMLite table row, linking a business case to an SKU
 * and holding its revenue window, monthly quantity, unit price, revenue figures, optional profit
 * figures and a position. Each public setter keeps the old value, assigns the new one, then passes
 * both to requestUpload from the base class. updateFromJson assigns the fields directly, so
 * loading from JSON never goes through requestUpload. finishUpload calls setNotChanged.
 * getJsonData wraps the current values in an immutable Json snapshot. The two navigation getters
 * resolve the stored ids through a DAO on every call.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = BusinessCaseItem.Fields.TABLE_NAME)
public class BusinessCaseItem extends UploadableEntity implements IJsonProvider {
    private static final long serialVersionUID = 1L;

    /**
     * Column names live in constants so the annotations below and any queries share one spelling.
     * Because the class extends the base Fields class, the inherited column constants can also be
     * reached through BusinessCaseItem.Fields.
     */
    public static class Fields extends UploadableEntity.Fields {
        public static final String TABLE_NAME = "tblBusinessCaseItem";
        public static final String BUSINESS_CASE_ID = "business_case_id";
        public static final String SKU_ID = "sku_id";
        public static final String REVENUE_FROM_DATE = "revenue_from_date";
        public static final String REVENUE_TO_DATE = "revenue_to_date";
        public static final String MONTHLY_SALES_AMOUNT = "monthly_sales_amount";
        public static final String PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
        public static final String MONTHLY_REVENUE = "monthly_revenue";
        public static final String NOMINAL_REVENUE = "nominal_revenue";
        public static final String POSITION = "position";
        public static final String STATE = "state";
        public static final String UPDATED_DATETIME = "updated_datetime";
        public static final String TOTAL_SALES_AMOUNT = "total_sales_amount";
        public static final String EXPECTED_NET_PROFIT = "expected_net_profit";
        public static final String MARGIN_PERCENTAGE = "margin_percentage";
    }

    /**
     * Both foreign keys are indexed, which helps when fetching all items of one business case or
     * one SKU. Neither column accepts null.
     */
    @DatabaseField(columnName = Fields.BUSINESS_CASE_ID, canBeNull = false, index = true)
    private UUID businessCaseId;

    @DatabaseField(columnName = Fields.SKU_ID, canBeNull = false, index = true)
    private UUID skuId;

    /**
     * Both revenue dates go through the custom SfaDateType persister rather than ORMLite's
     * built-in date handling, and both are mandatory.
     */
    @DatabaseField(columnName = Fields.REVENUE_FROM_DATE, canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate revenueFromDate;

    @DatabaseField(columnName = Fields.REVENUE_TO_DATE, canBeNull = false, persisterClass = SfaDateType.class)
    private SfaDate revenueToDate;

    /**
     * Held as a plain int, unlike the decimal amounts, so it can never be null and defaults to 0
     * on a new instance.
     */
    @DatabaseField(columnName = Fields.MONTHLY_SALES_AMOUNT, canBeNull = false)
    private int monthlySalesAmount;

    @DatabaseField(columnName = Fields.PRICE_PER_BASIC_UNIT, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal pricePerBasicUnit;

    @DatabaseField(columnName = Fields.MONTHLY_REVENUE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal monthlyRevenue;

    @DatabaseField(columnName = Fields.NOMINAL_REVENUE, canBeNull = false, persisterClass = SfaDecimalType.class)
    private SfaDecimal nominalRevenue;

    @DatabaseField(columnName = Fields.POSITION, canBeNull = false)
    private int position;

    @DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState state;

    @DatabaseField(columnName = Fields.UPDATED_DATETIME, canBeNull = false)
    private Date updatedDatetime;

    /**
     * These last three decimal columns are the only nullable ones in this table. updateFromJson
     * reads exactly these three keys with its third argument set to true.
     */
    @DatabaseField(columnName = Fields.TOTAL_SALES_AMOUNT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal totalSalesAmount;

    @DatabaseField(columnName = Fields.EXPECTED_NET_PROFIT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal expectedNetProfit;

    @DatabaseField(columnName = Fields.MARGIN_PERCENTAGE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal marginPercentage;

    public UUID getBusinessCaseId() {
        return businessCaseId;
    }

    /**
     * Performs a DAO load keyed by businessCaseId each time it is called. Nothing is cached on the
     * entity, so repeated calls repeat the lookup.
     */
    public BusinessCase getBusinessCase() {
        return this.getDao(BusinessCase.class).load(this.businessCaseId);
    }

    /**
     * Every setter in this class follows this pattern: capture the old value, assign the new one,
     * then hand both to requestUpload. Swapping the first two lines would pass the new value as
     * both arguments.
     */
    public void setBusinessCaseId(UUID businessCaseId) {
        UUID oldVal = this.businessCaseId;
        this.businessCaseId = businessCaseId;
        requestUpload(oldVal, businessCaseId);
    }

    public UUID getSkuId() {
        return skuId;
    }

    /**
     * Like getBusinessCase, this resolves skuId through a DAO on every call.
     */
    public Sku getSku() {
        return this.getDao(Sku.class).load(this.skuId);
    }

    public void setSkuId(UUID skuId) {
        UUID oldVal = this.skuId;
        this.skuId = skuId;
        requestUpload(oldVal, skuId);
    }

    public SfaDate getRevenueFromDate() {
        return revenueFromDate;
    }

    public void setRevenueFromDate(SfaDate revenueFromDate) {
        SfaDate oldVal = this.revenueFromDate;
        this.revenueFromDate = revenueFromDate;
        requestUpload(oldVal, revenueFromDate);
    }

    public SfaDate getRevenueToDate() {
        return revenueToDate;
    }

    public void setRevenueToDate(SfaDate revenueToDate) {
        SfaDate oldVal = this.revenueToDate;
        this.revenueToDate = revenueToDate;
        requestUpload(oldVal, revenueToDate);
    }

    public int getMonthlySalesAmount() {
        return monthlySalesAmount;
    }

    public void setMonthlySalesAmount(int monthlySalesAmount) {
        // Autoboxing to Integer lets the primitive be handed to requestUpload the same way as the
        // object-valued fields. setPosition does the same.
        Integer oldVal = this.monthlySalesAmount;
        this.monthlySalesAmount = monthlySalesAmount;
        requestUpload(oldVal, monthlySalesAmount);
    }

    public SfaDecimal getPricePerBasicUnit() {
        return pricePerBasicUnit;
    }

    public void setPricePerBasicUnit(SfaDecimal pricePerBasicUnit) {
        SfaDecimal oldVal = this.pricePerBasicUnit;
        this.pricePerBasicUnit = pricePerBasicUnit;
        requestUpload(oldVal, pricePerBasicUnit);
    }

    public SfaDecimal getMonthlyRevenue() {
        return monthlyRevenue;
    }

    public void setMonthlyRevenue(SfaDecimal monthlyRevenue) {
        SfaDecimal oldVal = this.monthlyRevenue;
        this.monthlyRevenue = monthlyRevenue;
        requestUpload(oldVal, monthlyRevenue);
    }

    public SfaDecimal getNominalRevenue() {
        return nominalRevenue;
    }

    public void setNominalRevenue(SfaDecimal nominalRevenue) {
        SfaDecimal oldVal = this.nominalRevenue;
        this.nominalRevenue = nominalRevenue;
        requestUpload(oldVal, nominalRevenue);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        Integer oldVal = this.position;
        this.position = position;
        requestUpload(oldVal, position);
    }

    public EntityState getState() {
        return state;
    }

    public void setState(EntityState state) {
        EntityState oldVal = this.state;
        this.state = state;
        requestUpload(oldVal, state);
    }

    public Date getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(Date updatedDatetime) {
        Date oldVal = this.updatedDatetime;
        this.updatedDatetime = updatedDatetime;
        requestUpload(oldVal, updatedDatetime);
    }

    public SfaDecimal getTotalSalesAmount() {
        return totalSalesAmount;
    }

    public void setTotalSalesAmount(SfaDecimal totalSalesAmount) {
        SfaDecimal oldVal = this.totalSalesAmount;
        this.totalSalesAmount = totalSalesAmount;
        requestUpload(oldVal, totalSalesAmount);
    }

    public SfaDecimal getExpectedNetProfit() {
        return expectedNetProfit;
    }

    public void setExpectedNetProfit(SfaDecimal expectedNetProfit) {
        SfaDecimal oldVal = this.expectedNetProfit;
        this.expectedNetProfit = expectedNetProfit;
        requestUpload(oldVal, expectedNetProfit);
    }

    public SfaDecimal getMarginPercentage() {
        return marginPercentage;
    }

    public void setMarginPercentage(SfaDecimal marginPercentage) {
        SfaDecimal oldVal = this.marginPercentage;
        this.marginPercentage = marginPercentage;
        requestUpload(oldVal, marginPercentage);
    }

    /**
     * Overwrites the id and every column from a JSON object whose keys are PascalCase forms of the
     * field names. setId is the only setter used; all other fields are assigned directly, so
     * requestUpload is not called for any of them during this load.
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        this.setId(JsonUtility.GetUUID(json, "Id", false));
        this.businessCaseId = JsonUtility.GetUUID(json, "BusinessCaseId", false);
        this.skuId = JsonUtility.GetUUID(json, "SkuId", false);
        this.revenueFromDate = JsonUtility.GetSfaDate(json, "RevenueFromDate", false);
        this.revenueToDate = JsonUtility.GetSfaDate(json, "RevenueToDate", false);
        // The Integer result is assigned to an int field, so it is unboxed here. The same happens
        // for Position below.
        this.monthlySalesAmount = JsonUtility.GetInteger(json, "MonthlySalesAmount", false);
        this.pricePerBasicUnit = JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", false);
        this.monthlyRevenue = JsonUtility.GetSfaDecimal(json, "MonthlyRevenue", false);
        this.nominalRevenue = JsonUtility.GetSfaDecimal(json, "NominalRevenue", false);
        this.position = JsonUtility.GetInteger(json, "Position", false);
        this.state = JsonUtility.GetEnum(json, "State", false, EntityState.class);
        this.updatedDatetime = JsonUtility.GetDate(json, "UpdatedDatetime", false);
        // The third argument is true only for these three keys, which are the same three columns
        // declared canBeNull = true.
        this.totalSalesAmount = JsonUtility.GetSfaDecimal(json, "TotalSalesAmount", true);
        this.expectedNetProfit = JsonUtility.GetSfaDecimal(json, "ExpectedNetProfit", true);
        this.marginPercentage = JsonUtility.GetSfaDecimal(json, "MarginPercentage", true);
    }

    /**
     * Delegates entirely to setNotChanged from the base class and leaves every field value
     * untouched.
     */
    @Override
    public void finishUpload() {
        this.setNotChanged();
    }

    /**
     * An immutable snapshot filled from the getters at construction time. Later setter calls on
     * the entity do not alter an existing Json. However, the SfaDate, SfaDecimal and Date fields
     * hold the same object references the entity holds.
     */
    public static class Json extends SfaEntity.Json {
        public final UUID businessCaseId;
        public final UUID skuId;
        public final SfaDate revenueFromDate;
        public final SfaDate revenueToDate;
        public final int monthlySalesAmount;
        public final SfaDecimal pricePerBasicUnit;
        public final SfaDecimal monthlyRevenue;
        public final SfaDecimal nominalRevenue;
        public final int position;
        public final EntityState state;
        public final Date updatedDatetime;
        public final SfaDecimal totalSalesAmount;
        public final SfaDecimal expectedNetProfit;
        public final SfaDecimal marginPercentage;

        public Json(BusinessCaseItem businessCaseItem) {
            // The base constructor runs first and takes whatever SfaEntity.Json copies from the
            // entity. The lines below add this class's columns.
            super(businessCaseItem);
            this.businessCaseId = businessCaseItem.getBusinessCaseId();
            this.skuId = businessCaseItem.getSkuId();
            this.revenueFromDate = businessCaseItem.getRevenueFromDate();
            this.revenueToDate = businessCaseItem.getRevenueToDate();
            this.monthlySalesAmount = businessCaseItem.getMonthlySalesAmount();
            this.pricePerBasicUnit = businessCaseItem.getPricePerBasicUnit();
            this.monthlyRevenue = businessCaseItem.getMonthlyRevenue();
            this.nominalRevenue = businessCaseItem.getNominalRevenue();
            this.position = businessCaseItem.getPosition();
            this.state = businessCaseItem.getState();
            this.updatedDatetime = businessCaseItem.getUpdatedDatetime();
            this.totalSalesAmount = businessCaseItem.getTotalSalesAmount();
            this.expectedNetProfit = businessCaseItem.getExpectedNetProfit();
            this.marginPercentage = businessCaseItem.getMarginPercentage();
        }
    }

    /**
     * Builds a new snapshot on every call, so the returned data matches the entity at the moment
     * of the call.
     */
    @Override
    public Object getJsonData() {
        return new Json(this);
    }

}
