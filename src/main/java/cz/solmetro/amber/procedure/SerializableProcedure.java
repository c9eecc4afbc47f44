package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

import java.io.Serializable;

/**
 * A procedure that can be kept in a bundle (what it captures must be serializable too).
 */
public interface SerializableProcedure<T> extends Procedure<T>, Serializable {
}
