package cz.solmetro.sfa.ui.promoaction;

/**
 * Whether the SKUs of a promo action instance can be checked (an open activity) or only shown.
 */
public enum PromoActionInstanceEditMode
{
	EDIT(true),
	READ_ONLY(false);

	private final boolean editable;

	PromoActionInstanceEditMode(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isEditable()
	{
		return editable;
	}
}
