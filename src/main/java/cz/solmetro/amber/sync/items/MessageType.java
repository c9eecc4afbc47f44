/*
 * The severity of a synchronization message: information, warning or error.
 */
package cz.solmetro.amber.sync.items;

public enum MessageType {
	INFO,
	WARNING,
	ERROR
}
