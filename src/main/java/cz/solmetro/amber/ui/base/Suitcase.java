package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.io.Serializable;

/**
 * Holds serializable values by their type; they survive in the saved state.
 */
public interface Suitcase {
    <VALUE> VALUE value(Class<VALUE> type, Value<Serializable> value) throws Exception;

    <VALUE> void put(Class<VALUE> type, Serializable value) throws Exception;

    <VALUE> void putIfNotExists(Class<VALUE> type, Value<Serializable> value) throws Exception;

    <VALUE> void observe(Class<VALUE> type, Procedure<Void> target, boolean replay) throws Exception;

    <VALUE> void announce(Class<VALUE> type) throws Exception;
}
