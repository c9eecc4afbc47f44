/*
 * Wraps the outcome of a synchronization as a state and a conclusion and turns it into a flat Json
 * object. The constructor maps a Result's type onto State and copies its description. getJsonData
 * then exposes the state and conclusion only as their char identifiers. It also adds a success
 * flag derived from the state.
 */
package cz.solmetro.amber.sync;

import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.utils.Result;

/**
 * Result of synchronization
 *
 */
public class SyncResult implements IJsonProvider {
	
	private final State _state;
	private final Conclusion _conclusion;
	private final String _description;
	
	public SyncResult(Result result, Conclusion conclusion) {
		// convertToState throws IllegalArgumentException for a type it does not map, so
		// constructing a SyncResult fails instead of holding a null state.
		_state = convertToState(result.getType());
		_conclusion = conclusion;
		_description = result.getDescription();
	}

	@Override
	public Json getJsonData() {
		Json json = new Json();
		// Only SUCCESS yields true. A WARNING result reports success=false even though it is not
		// an error.
		json.success = _state == State.SUCCESS;
		json.state = _state.getIdentifier();
		json.conclusion = _conclusion.getIdentifier();
		json.description = _description;
		return json;
	}


	private static State convertToState(Result.ResultType type)
	{
		switch (type) {
		case ERROR: return State.ERROR;
		case WARNING: return State.WARNING;
		case SUCCESS: return State.SUCCESS;
	}
		// Reached only for a ResultType constant that none of the three cases matches.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Json is a plain public-field holder that getJsonData fills field by field.
	 */
	public static class Json {
		public boolean success;
		public char state;
		public char conclusion;
		public String description;
	}
	
	public enum Conclusion {
		OK('O'),
		ABORTED('A'),
		UPDATE('U'),
		ERROR('E');
		
		private final char _identifier;
		
		Conclusion(char identifier) {
			_identifier = identifier;
		}
		
		public char getIdentifier() {
			return _identifier;
		}
		
	}
	
	public enum State
	{
		SUCCESS('I'),
		WARNING('W'),
		ERROR('E');

		private final char _identifier;
		
		State(char identifier) {
			_identifier = identifier;
		}
		
		public char getIdentifier() {
			return _identifier;
		}
	}

}
