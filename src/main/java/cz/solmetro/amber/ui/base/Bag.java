package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * Holds any objects by key across configuration changes (not across process death) and tells
 * observers when a key is put or announced.
 */
public interface Bag {
    <VALUE> VALUE value(Text key, Class<VALUE> type, Value<VALUE> value) throws Exception;

    <VALUE> void put(Text key, Class<VALUE> type, VALUE value) throws Exception;

    <VALUE> void putIfNotExists(Text key, Class<VALUE> type, Value<VALUE> value) throws Exception;

    void observe(Text key, Procedure<Void> target, boolean replay) throws Exception;

    void announce(Text key) throws Exception;
}
