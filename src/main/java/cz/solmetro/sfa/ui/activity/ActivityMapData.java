/*
 * Gathers the data for one day's activity map: the customers that match a customer filter, and the
 * current user's activities for that day from every tenant. load() drops cancelled, excluded and
 * non-matching activities and sorts the rest in tour-plan order. It then removes each customer
 * that already has an activity, so the customer list ends up holding only candidates without one.
 * Both getters return the lists from the last load call, and they are empty before load runs.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.CustomerDao;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.ActivitySfaFilter;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ActivityMapData {

    private final SfaDate date;
    private final CustomerFilter filterData;

    /**
     * Both lists are replaced with new instances on each load, so a list obtained from a getter
     * earlier keeps the old data.
     */
    private List<ActivitySfaListData> activities;
    private List<Customer> customers;

    public ActivityMapData(SfaDate _date, CustomerFilter filter) {
        date = _date;
        filterData = filter;
        activities = new ArrayList<>();
        customers = new ArrayList<>();
    }

    public List<ActivitySfaListData> getActivities() {
        return activities;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public void load() throws SQLException {
        //load visited activities
        activities = new ArrayList<>();

        //load potential customers
        CustomerDao dao = (CustomerDao)SfaApp.getInstance().getDao(Customer.class);
        customers = dao.getByFilter(filterData);

        // One day filter for the current user is built once and reused for every tenant below.
        ActivitySfaFilter activityFilter = ActivitySfaFilter.getForDay(date
                , User.getCurrentId(), null);

        // Results from all tenants are appended into the single activities list.
        for (ITenant tenant:SfaApp.getTenants()
                ) {
            activities.addAll(
                    ActivitySfaListData.getByFilter(
                            activityFilter,
                            tenant,
                            UserDayInfoProxy.getOrCreate(date)));
        }

        // Iterator.remove lets entries be dropped while walking the list without a
        // ConcurrentModificationException.
        Iterator<ActivitySfaListData> iterator = activities.iterator();
        while(iterator.hasNext()){
            ActivitySfaListData data = iterator.next();

            // The checks run in order and only the first matching branch applies. Cancelled goes
            // first. For exclusion, a non-null scenario flag decides on its own, so
            // excludedByScenario false keeps the activity even if excludedByActivityType is true.
            if(ActivityState.CANCELLED.equals(data.state)){
                iterator.remove();
            }else if(data.excludedByScenario != null && data.excludedByScenario || data.excludedByScenario == null && data.excludedByActivityType)
                iterator.remove();
            else if(filterData.scenarioId != null){
                // With a scenario in the filter, only activities of that scenario remain, and the
                // customer check below is skipped for them.
                if(!filterData.scenarioId.equals(data.scenarioId))
                    iterator.remove();
            }
            else if(data.customerId != null ){
                // Without a scenario, an activity with a customer stays only if that customer's id
                // is in the filtered list. Activities with no customer always stay.
                boolean found = false;
                for (Customer c:customers
                     ) {
                    if(c.getId().equals(data.customerId)){
                        found=true;
                        break;
                    }
                }
                if(!found){
                    iterator.remove();
                }
            }

        }

        // Sorting happens after filtering, so only the kept activities are ordered.
        Collections.sort(activities, ActivitySfaListData.tourplanComparator);

        for (ActivitySfaListData actData :activities
             ) {
            // List.remove(Object) drops the first customer equal to the activity's customer,
            // leaving customers that have no activity that day.
            customers.remove(actData.getActivity().getCustomer());
        }

    }




}
