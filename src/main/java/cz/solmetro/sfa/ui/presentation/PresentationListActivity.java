/*
 * Lists presentations through PresentationListAdapter, loaded with the DAO from
 * filter.getFilter(). The menu passes the current filter to PresentationFilterActivity. An OK
 * result brings back the edited filter, which replaces the field and reloads the list.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

/**
 * The current presentations (active, valid today) that match the PresentationCustomFilter; the
 * menu's filter edits it in PresentationFilterActivity, a click shows the presentation.
 */
public class PresentationListActivity extends FragmentActivityBase
{
	private static final int REQUEST_FILTER = 1;

	/**
	 * A new filter has no name, types or SKU, so the first load lists every current presentation.
	 */
	private PresentationCustomFilter filter = new PresentationCustomFilter();
	private PresentationListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new PresentationListAdapter(this);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> PresentationActivity.startPresentation(this, adapter.getItem(position).getId()));
		setContentView(list);
		load();
	}

	private void load()
	{
		// Runs the query again on each call; nothing is cached between loads.
		adapter.setItems(getDao(Presentation.class).getByFilter(filter.getFilter()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, R.id.menu_filter, Menu.NONE, R.string.filter);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() != R.id.menu_filter)
			return super.onOptionsItemSelected(item);
		// The field itself changes only when an OK result replaces it.
		startActivityForResult(new Intent(this, PresentationFilterActivity.class).putExtra(CustomFilterActivity.EXTRA_CUSTOM_FILTER, filter), REQUEST_FILTER);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter screen, or any other request, keeps the current filter and list.
		if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK)
		{
			filter = (PresentationCustomFilter) data.getSerializableExtra(CustomFilterActivity.EXTRA_CUSTOM_FILTER);
			load();
		}
	}
}
