/*
 * Interprets a customer search response kept as raw JSON text and copies the found customer and
 * hierarchy node data onto local entities without saving them. The update methods need the found
 * objects present, which isSuccess checks; when data is missing they only log the exception. Each
 * method parses the raw text anew, since every Cached is created inside a single call.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class CustomerSearchResolverOilResponse implements  Serializable
{
    /**
     * Holding the raw text rather than a JSONObject keeps the class serializable, since org.json
     * objects are not.
     */
    private final String raw;


    public CustomerSearchResolverOilResponse(String raw) {
        this.raw = raw;
    }

    public boolean isSuccess() throws Exception
    {
        Value<JSONObject> json = new Cached<JSONObject>(() -> new JSONObject(raw));
        // isNull is true both for a missing key and for an explicit JSON null, so success needs
        // both objects present and non-null.
        return !json.value().isNull("FoundCustomer") && (!json.value().isNull("FoundCustomerHierarchyNode"));
    }

    public String resultInfoText() throws Exception
    {
        return new Cached<JSONObject>(() -> new JSONObject(raw)).value().getString("ResultInfoText");
    }

    public void updateCustomerBranch(Customer customer)
    {
        try {
            JSONObject foundCustomerJson = new Cached<JSONObject>(() -> new JSONObject(raw)).value().getJSONObject("FoundCustomer");
            // Name, ICO, DIC and EmployeesCount are required: getString throws if one is missing,
            // and the exception ends the update after the earlier fields were already set.
            customer.setName(foundCustomerJson.getString("Name"));
            // Optional keys are applied only when present and non-null, so the customer's existing
            // values are kept otherwise.
            if (!foundCustomerJson.isNull("SegmentId"))
            { customer.setSegment((CustomerSegment) SfaApp.getInstance().getDao(CustomerSegment.class).load(UUID.fromString(foundCustomerJson.getString("SegmentId")))); }
            customer.setICO(foundCustomerJson.getString("ICO"));
            customer.setDIC(foundCustomerJson.getString("DIC"));
            if (!foundCustomerJson.isNull("NetworkId"))
            { customer.setNetwork((CustomerNetwork) SfaApp.getInstance().getDao(CustomerNetwork.class).load(UUID.fromString(foundCustomerJson.getString("NetworkId")))); }
            if (!foundCustomerJson.isNull("CreditLimit"))
            { customer.setCreditLimit(new SfaDecimal(foundCustomerJson.getString("CreditLimit"))); }
            if (!foundCustomerJson.isNull("DuePeriodId"))
            { customer.setDuePeriodId(UUID.fromString(foundCustomerJson.getString("DuePeriodId"))); }
            if (!foundCustomerJson.isNull("PaymentModeId"))
            { customer.setPaymentModeId(UUID.fromString(foundCustomerJson.getString("PaymentModeId"))); }
            customer.setEmployeesCount(foundCustomerJson.getString("EmployeesCount"));
        }
        catch (Exception ex)
        { LogMessage.logException(ex); }
    }

    public void updateCustomerBranchNode(CustomerHierarchyNode customerHierarchyNode)
    {
        try
        {
            JSONObject foundCustomerHierarchyTypeJson = new  Cached<JSONObject>(() -> new JSONObject(raw)).value().getJSONObject("FoundCustomerHierarchyNode");
            UUID parentId = UUID.fromString(foundCustomerHierarchyTypeJson.getString("Id"));
            // The new node's path extends the found node's path with its own index, e.g. found
            // path "/12/" and index 40 give "/12/40/"; the node's hierarchy index must be set
            // before this call.
            String hierarchyPath = foundCustomerHierarchyTypeJson.getString("HierarchyPath") + customerHierarchyNode.getHierarchyIndex() +  "/";
            CustomerHierarchy customerHierarchy = (CustomerHierarchy) SfaApp.getInstance().getDao(CustomerHierarchy.class).load(UUID.fromString(foundCustomerHierarchyTypeJson.getString("CustomerHierarchyId")));
            // All values are read before any setter runs, so a failure while parsing leaves the
            // node unchanged.
            customerHierarchyNode.setParentId(parentId);
            customerHierarchyNode.setHierarchyPath(hierarchyPath);
            customerHierarchyNode.setCustomerHierarchy(customerHierarchy);
        }
        catch (Exception ex)
        {
            LogMessage.logException(ex);
        }
    }
}
