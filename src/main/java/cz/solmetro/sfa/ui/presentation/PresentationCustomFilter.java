package cz.solmetro.sfa.ui.presentation;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PresentationFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The presentation filter chosen in PresentationFilterActivity: part of the name, the types (none
 * for all) and a SKU (null for all).
 */
public class PresentationCustomFilter implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String name;
	public EntityCollection<PresentationType> types;
	public UUID skuId;

	public void updateProperties(String name, EntityCollection<PresentationType> types, UUID skuId)
	{
		this.name = name;
		this.types = types;
		this.skuId = skuId;
	}

	/**
	 * The active presentations valid today that match the choice.
	 */
	public PresentationFilter getFilter()
	{
		PresentationFilter filter = new PresentationFilter();
		filter.state = EntityState.Active;
		filter.date = SfaDate.getToday();
		filter.name = name;
		if (types != null && !types.isEmpty())
		{
			List<UUID> ids = new ArrayList<UUID>();
			for (PresentationType type : types)
				ids.add(type.getId());
			filter.typeIds = ids;
		}
		filter.skuId = skuId;
		return filter;
	}

	/**
	 * A value of the filter shown in a form: its caption in the label and the value in the control.
	 */
	public static abstract class Property<C, V>
	{
		private final int captionResId;

		Property(int captionResId)
		{
			this.captionResId = captionResId;
		}

		public void updateControl(TextView label, C control, V value)
		{
			label.setText(captionResId);
			setValue(control, value);
		}

		protected abstract void setValue(C control, V value);
	}

	public static class Properties
	{
		public static final Property<EditText, String> NAME = new Property<EditText, String>(R.string.name) {
			@Override
			protected void setValue(EditText control, String value)
			{
				control.setText(value);
			}
		};

		/**
		 * Selects the spinner's item equal to the SKU; a null SKU selects the null ("all") item.
		 */
		public static final Property<Spinner, Sku> SKU = new Property<Spinner, Sku>(R.string.presentation_sku) {
			@Override
			protected void setValue(Spinner control, Sku value)
			{
				for (int i = 0; i < control.getCount(); i++)
				{
					if (EqualUtils.areEqual(control.getItemAtPosition(i), value))
					{
						control.setSelection(i);
						return;
					}
				}
			}
		};

		@SuppressWarnings({"rawtypes", "unchecked"})
		public static final Property<MultiSpinner, EntityCollection<PresentationType>> TYPES = new Property<MultiSpinner, EntityCollection<PresentationType>>(R.string.presentation_types) {
			@Override
			protected void setValue(MultiSpinner control, EntityCollection<PresentationType> value)
			{
				control.setSelected(value);
			}
		};
	}
}
