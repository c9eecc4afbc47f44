package cz.solmetro.sfa.ui.dialogs;

/**
 * A message with a title and one button that only closes it.
 */
public class InformationDialog extends cz.solmetro.amber.ui.InformationDialog {

    public static InformationDialog newInstance(final String title, final String message, final String button) {
        return init(new InformationDialog(), null, title, message, button);
    }
}
