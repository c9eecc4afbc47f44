/*
 * An immutable pair of severity and text that the synchronization sends to its feedback listener.
 */
package cz.solmetro.amber.sync.items;

/**
 * A progress message of the synchronization.
 */
public class Message {
	private final MessageType _type;
	private final String _text;

	public Message(MessageType type, String text) {
		_type = type;
		_text = text;
	}

	public MessageType getType() {
		return _type;
	}

	public String getText() {
		return _text;
	}
}
