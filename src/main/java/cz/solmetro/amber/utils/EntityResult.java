/*
 * A Result that also carries the entity an operation produced, with a builder that fills the type,
 * the description and the entity. The builder starts at SUCCESS with a null description and
 * entity, and it never sets additionalInfo, so that stays null.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

/**
 * A result that carries the entity it produced.
 */
public class EntityResult<T> extends Result {
    private final T entity;

    public EntityResult(ResultType type, String description, T entity) {
        super(type, description);
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }

    public static class Builder<T> {
        private final Context context;
        private ResultType type = ResultType.SUCCESS;
        private String description;
        private T entity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder<T> setResultType(ResultType type) {
            this.type = type;
            return this;
        }

        public Builder<T> setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * The builder's context resolves the string resource, so this overload needs a builder
         * made with a usable context.
         */
        public Builder<T> setDescription(int resId) {
            this.description = context.getString(resId);
            return this;
        }

        public Builder<T> setEntity(T entity) {
            this.entity = entity;
            return this;
        }

        public EntityResult<T> build() {
            return new EntityResult<>(type, description, entity);
        }
    }
}
