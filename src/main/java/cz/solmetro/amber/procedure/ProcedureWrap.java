package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

/**
 * Delegates to the wrapped procedure, so a subclass can name a procedure built in its constructor.
 */
public class ProcedureWrap<T> implements Procedure<T> {
    private final Procedure<T> origin;

    public ProcedureWrap(Procedure<T> origin) {
        this.origin = origin;
    }

    @Override
    public void execute(T parameter) throws Exception {
        origin.execute(parameter);
    }
}
