package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;

import java.util.List;

/**
 * Shares the blobs by e-mail to the addresses (ShareBlobs); a failure is logged and shown as a
 * toast instead of being thrown.
 */
public final class CheckedShareBlobs implements Procedure<Void> {
    private final DefaultCheckedProcedure<Void> origin;

    public CheckedShareBlobs(Value<? extends Context> context, List<String> emails, List<Blob> blobs) {
        this.origin = new DefaultCheckedProcedure<>(
                new ShareBlobs(context::value, new Mapped<String, Text>(email -> () -> email, emails), new Mapped<>(Blob::getId, blobs)),
                context);
    }

    @Override
    public void execute(Void ignore) {
        this.origin.execute(ignore);
    }
}
