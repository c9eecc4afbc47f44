/*
 * Hosts a customer's detail screens. The customer id is read from the "id" intent extra, and
 * getCustomer reloads the customer from it on every call, which is also how ICustomerProvider
 * fragments reach it. onCreate sets the title from the name and address and installs the main
 * detail fragment only on first creation. Back presses go first to the container fragment when it
 * handles them. The options menu offers four relation changes, each shown only for a matching
 * relation and state, and each runs through DefaultCheckedProcedure.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.automax.BranchToCustomerConversion;
import cz.solmetro.sfa.entities.automax.CancelSuspect;
import cz.solmetro.sfa.entities.automax.ProspectToCustomerConversion;
import cz.solmetro.sfa.entities.automax.SuspectToProspectConversion;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerDetailActivity extends FragmentActivityBase implements ICustomerProvider
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Customer customer = getCustomer();
        // The title joins three parts with commas: name, street with numbers, and city.
        setTitle(customer.getName() + ", " + customer.getAddressStreetWithNumbers() + ", " + customer.getAddressCity());
        // The main fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and replacing it again would discard that restored instance.
        if(savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, new CustomerMainDetailFragment(), "MainFragment").commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // A fragment in the container that implements IBackHandler can consume the press by
        // returning true. Otherwise the default back behaviour runs.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
        if(fragment instanceof IBackHandler)
        {
            if(((IBackHandler)fragment).onBackPressed())
            {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public Customer getCustomer()
    {
        // Nothing is cached, so every caller gets a fresh load from the id in the intent.
        return getDao(Customer.class).load((UUID) getIntent().getSerializableExtra("id"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // All four items are always added. onPrepareOptionsMenu decides which ones are visible.
        menu.add(0, R.id.convert_to_prospect, 0, R.string.convert_to_prospect_title);
        menu.add(0, R.id.convert_to_customer, 0, R.string.convert_to_customer_title);
        menu.add(0, R.id.convert_branch_to_customer, 0, R.string.convert_to_branch_title);
        menu.add(0, R.id.cancel_suspect, 0, R.string.cancel_suspect_title);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final Customer customer = getCustomer();

        // Visibility follows the relation and state. A suspect can be converted to a prospect, and
        // can also be cancelled unless it is DISCARDED. An UNDECIDED prospect can become a
        // customer, and an UNDECIDED branch can be converted too. A suspect that is not discarded
        // therefore shows two items.
        menu.findItem(R.id.convert_to_prospect).setVisible(customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.SUSPECT));
        menu.findItem(R.id.convert_to_customer).setVisible(customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT) && customer.getState() == CustomerState.UNDECIDED);
        menu.findItem(R.id.convert_branch_to_customer).setVisible(customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH) && customer.getState() == CustomerState.UNDECIDED);
        menu.findItem(R.id.cancel_suspect).setVisible(customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.SUSPECT) && customer.getState() != CustomerState.DISCARDED);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.convert_to_prospect)
        {
            // Each action builds its operation with this activity as host and the intent's
            // customer id, then runs it through DefaultCheckedProcedure with a null argument.
            final SuspectToProspectConversion  conversion = new SuspectToProspectConversion(new FragmentOrActivity(() -> { return this; }), (UUID) getIntent().getSerializableExtra("id"));
            new DefaultCheckedProcedure<>(conversion, this).execute(null);
            return true;
        }

        if(item.getItemId() == R.id.convert_to_customer)
        {
            final ProspectToCustomerConversion  conversion = new ProspectToCustomerConversion(new FragmentOrActivity(() -> { return this; }), (UUID) getIntent().getSerializableExtra("id"));
            new DefaultCheckedProcedure<>(conversion, this).execute(null);
            return true;
        }

        if(item.getItemId() == R.id.convert_branch_to_customer)
        {
            final BranchToCustomerConversion  conversion = new BranchToCustomerConversion(new FragmentOrActivity(() -> { return this; }), (UUID) getIntent().getSerializableExtra("id"));
            new DefaultCheckedProcedure<>(conversion, this).execute(null);
            return true;
        }

        if(item.getItemId() == R.id.cancel_suspect)
        {
            final CancelSuspect  conversion = new CancelSuspect(new FragmentOrActivity(() -> { return this; }), (UUID) getIntent().getSerializableExtra("id"));
            new DefaultCheckedProcedure<>(conversion, this).execute(null);
            return true;
        }

        // Items not handled here, such as the up button, fall through to the base class.
        return super.onOptionsItemSelected(item);
    }
}
