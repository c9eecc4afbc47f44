package cz.solmetro.amber.sync.setup.definition;

import java.util.ArrayList;
import java.util.List;

/**
 * The server-side setup of a synchronization: the tables it transfers.
 */
public class SetupDefinition {
	private List<String> _tables = new ArrayList<>();

	public List<String> getTables() {
		return _tables;
	}

	public void setTables(List<String> tables) {
		_tables = tables;
	}
}
