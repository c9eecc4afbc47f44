/*
 * Collects Result objects in the order they are added and sums them up: isSuccess fails as soon as
 * any result fails, and getDescriptions joins their texts. getResults returns the collection's own
 * list, so changing that list changes the collection.
 */
package cz.solmetro.amber.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of several checks; it succeeds while none of them failed.
 */
public class ResultCollection {
    private final List<Result> results = new ArrayList<>();

    public ResultCollection(Result... results) {
        // Called with no arguments, this gives an empty collection.
        this.results.addAll(java.util.Arrays.asList(results));
    }

    public void add(Result result) {
        results.add(result);
    }

    public void add(Result.ResultType type, String description) {
        results.add(new Result(type, description));
    }

    public void addError(String description) {
        add(Result.ResultType.ERROR, description);
    }

    public void append(ResultCollection other) {
        // Copies the other collection's current results; results added to it later are not seen
        // here.
        results.addAll(other.results);
    }

    public List<Result> getResults() {
        return results;
    }

    /** The results of the type. */
    public List<Result> getResults(Result.ResultType type) {
        List<Result> list = new ArrayList<>();
        for (Result result : results) {
            if (result.getType() == type) {
                list.add(result);
            }
        }
        return list;
    }

    /**
     * An empty collection counts as a success.
     */
    public boolean isSuccess() {
        for (Result result : results) {
            if (!result.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    public String getDescriptions() {
        return getDescriptions("\n");
    }

    public String getDescriptions(String separator) {
        StringBuilder text = new StringBuilder();
        for (Result result : results) {
            // Results with no description are skipped, so separators never double: "a", null and
            // "b" joined with ", " give "a, b".
            if (result.getDescription() != null) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(result.getDescription());
            }
        }
        return text.toString();
    }
}
