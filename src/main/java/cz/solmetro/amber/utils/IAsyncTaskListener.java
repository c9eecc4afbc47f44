/*
 * Receives the results of a finished task, under the identificator the task was started with.
 */
package cz.solmetro.amber.utils;

public interface IAsyncTaskListener {
    void onTaskFinished(String identificator, ResultCollection results);
}
