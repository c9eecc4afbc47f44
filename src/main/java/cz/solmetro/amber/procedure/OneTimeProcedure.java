package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

/**
 * Runs the wrapped procedure on the first call only; later calls do nothing.
 */
public final class OneTimeProcedure<T> implements Procedure<T> {
    private final Procedure<T> origin;
    private boolean done;

    public OneTimeProcedure(Procedure<T> origin) {
        this.origin = origin;
    }

    @Override
    public void execute(T parameter) throws Exception {
        if (!done) {
            done = true;
            origin.execute(parameter);
        }
    }
}
