/*
 * Filter screen for the presentation list, offered both as an activity and as a dialog that host
 * the same fragment. The fragment binds three controls to a PresentationCustomFilter reached
 * through the inherited _filterProvider: a name field, a multi-select of presentation types and a
 * single SKU spinner. updateControls copies filter values into the controls, and updateFilter
 * copies them back. initControls fills the spinners that findViews looks up, so findViews must run
 * first.
 */
package cz.solmetro.sfa.ui.presentation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.filters.PresentationTypeFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

import java.util.List;

public class PresentationFilterActivity extends CustomFilterActivity
{
	@Override
	protected PresentationFilterFragment getFragmentInstance(Bundle args)
	{
		return PresentationFilterFragment.newInstance(args);
	}
	
	
	public static class PresentationFilterFragment extends CustomFilterFragment
	{
		private TextView lblName;
		private EditText txtName;
		private TextView lblTypes;
		private MultiSpinner spTypes;
		private TextView lblSku;
		private Spinner spSku;
		// ****************************** Members ******************************
		private SimpleEntityAdapter<Sku> _skuAdapter;

		/**
		 * Arguments are attached with setArguments so they stay with the fragment across
		 * recreation.
		 */
		public static PresentationFilterFragment newInstance(Bundle args)
		{
			PresentationFilterFragment fragment = new PresentationFilterFragment();
			fragment.setArguments(args);
			return fragment;
		}

		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Detaching the adapter drops the spinner's link to the SKU list when the fragment
			// goes away.
			spSku.setAdapter(null);
			_skuAdapter = null;
		}

		// *********************************************************************
		// ****************************** Base Methods Overrides ***************
		// *********************************************************************
		@Override
		protected int getLayoutResId()
		{
			return R.layout.presentation_filter_fragment;
		}

		@Override
		protected void findViews(View view)
		{
			lblName = (TextView) view.findViewById(R.id.lblName);
			txtName = (EditText) view.findViewById(R.id.txtName);
			lblTypes = (TextView) view.findViewById(R.id.lblTypes);
			spTypes = (MultiSpinner) view.findViewById(R.id.spTypes);
			lblSku = (TextView) view.findViewById(R.id.lblSku);
			spSku = (Spinner) view.findViewById(R.id.spSku);
		}

		@Override
		protected void initControls()
		{
			loadTypes();
			loadSkus();
		}

		@Override
		public void updateFilter()
		{
			// An empty name becomes null, and the leading null SKU entry becomes a null id; both
			// stand for the "all" choice of that property.
			List<PresentationType> types = spTypes.getSelected();
			((PresentationCustomFilter)_filterProvider.getCustomFilter()).updateProperties(
				txtName.getText().toString().isEmpty() ? null : txtName.getText().toString(), 
				new EntityCollection<PresentationType>(types), 
				spSku.getSelectedItem() != null ? ((Sku)spSku.getSelectedItem()).getId() : null);
		}

		@Override
		protected void updateControls()
		{
			PresentationCustomFilter filter = (PresentationCustomFilter)_filterProvider.getCustomFilter();
			
			PresentationCustomFilter.Properties.NAME.updateControl(lblName, txtName, filter.name);
			// The stored SKU id is loaded back into an entity so the spinner can be set from it.
			PresentationCustomFilter.Properties.SKU.updateControl(lblSku, spSku, getDao(Sku.class).load(filter.skuId));
			PresentationCustomFilter.Properties.TYPES.updateControl(lblTypes, spTypes, filter.types);
		}

		// *********************************************************************
		// ****************************** Private Methods **********************
		// *********************************************************************
		private void loadTypes()
		{
			// Only active presentation types are listed.
			PresentationTypeFilter typeFilter = new PresentationTypeFilter();
			typeFilter.state = EntityState.Active;
			List<PresentationType> types = SfaApp.getInstance().getDao(PresentationType.class).getByFilter(typeFilter);			
						
			spTypes.setItems(types, getString(R.string.filter_all), null);
		}
		
		private void loadSkus()
		{
			// SKUs are narrowed through a nested presentation filter set to active state and
			// today's date, alongside the SKU's own active state.
			PresentationFilter presentationFilter = new PresentationFilter();
			presentationFilter.state = EntityState.Active;
			presentationFilter.date = SfaDate.getToday();
			
			SkuFilter filter = new SkuFilter();
			filter.state = EntityState.Active;
			filter.presentationFilter = presentationFilter;
			List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
			
			// A null at index 0 is the "all" entry. DefaultNameFormatter is given the filter_all
			// string to display for it, and updateFilter maps it to a null id.
			skus.add(0, null);
			_skuAdapter = Utils.createSimpleEntityAdapter(getActivity(), skus,
					new DefaultNameFormatter(R.string.filter_all));

			spSku.setAdapter(_skuAdapter);
		}		
	}
	
	/**
	 * Shows the same fragment in a dialog with its own title.
	 */
	public static class PresentationFilterDialog extends CustomFilterDialog
	{
		public static PresentationFilterDialog newInstance(Bundle args)
		{
			PresentationFilterDialog dialog = new PresentationFilterDialog();
			dialog.setArguments(args);
			return dialog;
		}		
		
		@Override
		protected String getDialogTitle() {
			return getString(R.string.presentation_filter);
		}
		
		@Override
		protected PresentationFilterFragment getFragmentInstance(Bundle args)
		{
			return PresentationFilterFragment.newInstance(args);
		}
	}
}
