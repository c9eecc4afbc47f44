/*
 * Builds the list of print sections to print, in order, using an Android context for resources.
 */
package cz.solmetro.amber.printing.template;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;

import java.util.List;

public interface IPrintTemplate {
    List<IPrintSection> getPrintSections(Context context);
}
