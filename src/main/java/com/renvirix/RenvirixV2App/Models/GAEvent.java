/*
 * Describes an analytics event: the page and dimension fields shared with pageviews, plus a
 * category, action, label and value. All of these are assembled through a chained builder and
 * copied into the event by build.
 */
package com.renvirix.RenvirixV2App.Models;

public class GAEvent extends GAObject {

    protected String optionalCategory;
    protected String optionalAction;
    protected String label;
    protected String optionalValue;

    public String getOptionalCategory() {
        return this.optionalCategory;
    }

    public String getOptionalAction() {
        return this.optionalAction;
    }

    public String getLabel() {
        return this.label;
    }

    public String getOptionalValue() {
        return this.optionalValue;
    }

    /**
     * Adds the four event strings to the shared builder; the analytics id and page name are
     * supplied up front.
     */
    public static class Builder extends GAObject.Builder {

        protected String optionalCategory;
        protected String optionalAction;
        protected String label;
        protected String optionalValue;

        public Builder(String analyticsId, String pageName) {
            super(analyticsId, pageName);
        }

        /**
         * Overridden only to narrow the return type, so after dim1 or dim3 a chain can still call
         * event setters such as label.
         */
        public Builder dim1(String dim1) {
            super.dim1(dim1);
            return this;
        }

        public Builder dim3(String dim3) {
            super.dim3(dim3);
            return this;
        }

        public Builder optionalCategory(String optionalCategory) {
            this.optionalCategory = optionalCategory;
            return this;
        }

        public Builder optionalAction(String optionalAction) {
            this.optionalAction = optionalAction;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder optionalValue(String optionalValue) {
            this.optionalValue = optionalValue;
            return this;
        }

        public GAEvent build() {
            return new GAEvent(this);
        }
    }

    /**
     * The base constructor copies the id, page and dimension fields first, and then the event
     * fields are copied. Unset fields stay null.
     */
    protected GAEvent(Builder builder) {
        super(builder);
        this.optionalCategory = builder.optionalCategory;
        this.optionalAction = builder.optionalAction;
        this.optionalValue = builder.optionalValue;
        this.label = builder.label;
    }
}
