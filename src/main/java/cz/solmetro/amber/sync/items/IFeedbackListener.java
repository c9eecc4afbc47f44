/*
 * Receives progress and error messages while a synchronization runs.
 */
package cz.solmetro.amber.sync.items;

public interface IFeedbackListener {
	void onProgress(Message message);
}
