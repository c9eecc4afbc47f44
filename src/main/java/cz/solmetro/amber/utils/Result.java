/*
 * Holds one outcome made of a severity type, a description for the user and optional extra text,
 * usually built through Builder. Only the Builder sets additionalInfo; the public constructor
 * leaves it null. ResultCollection and AsyncTaskBase gather these objects.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

/**
 * The outcome of an operation: its type, a description for the user and additional information.
 */
public class Result {
    /**
     * Only ERROR and FAIL count as failures in isSuccess; WARNING still counts as a success.
     */
    public enum ResultType {
        SUCCESS,
        WARNING,
        ERROR,
        FAIL
    }

    private ResultType type;
    private String description;
    private String additionalInfo;

    public Result(ResultType type, String description) {
        this.type = type;
        this.description = description;
    }

    public ResultType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public boolean isSuccess() {
        return type != ResultType.ERROR && type != ResultType.FAIL;
    }

    @Override
    public String toString() {
        // For example, "WARNING: Low stock"; a null description prints as "null".
        return type + ": " + description;
    }

    public static class Builder {
        protected final Context context;
        protected ResultType type = ResultType.SUCCESS;
        protected String description;
        protected String additionalInfo;

        public Builder() {
            // Without a context only the String form of setDescription works, because the resource
            // form needs a context to resolve the text.
            this(null);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setResultType(ResultType type) {
            this.type = type;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDescription(int resId) {
            this.description = context.getString(resId);
            return this;
        }

        public Builder setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
            return this;
        }

        public Result build() {
            // additionalInfo is set after construction because the constructor does not take it.
            Result result = new Result(type, description);
            result.additionalInfo = additionalInfo;
            return result;
        }
    }
}
