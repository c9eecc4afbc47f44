package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.Text;

/**
 * A bag key made of a name and the owner's name, so equal names of two owners do not clash.
 */
public final class BagItemId implements Text {
    private final Text name;
    private final String owner;

    public BagItemId(final Text name, final String owner) {
        this.name = name;
        this.owner = owner;
    }

    @Override
    public String asString() throws Exception {
        return name.asString() + "." + owner;
    }
}
