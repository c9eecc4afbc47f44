/*
 * Holds either literal text or a string resource id; the generator resolves it through getText
 * with its own context.
 */
package cz.solmetro.amber.printing.section;

import android.content.Context;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * Text lines, given directly or as a string resource; may hold &lt;bold&gt; and &lt;size=..&gt; tags.
 */
public class CharsPrintSection implements IPrintSection {
    private final CharSequence text;
    private final int resId;

    public CharsPrintSection(CharSequence text) {
        this.text = text;
        this.resId = 0;
    }

    public CharsPrintSection(int resId) {
        this.text = null;
        this.resId = resId;
    }

    /**
     * Resource id 0 marks the text constructor, as Android never assigns 0 to a resource;
     * context.getText keeps any styling of the resource.
     */
    public CharSequence getText(Context context) {
        return resId != 0 ? context.getText(resId) : text;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}
