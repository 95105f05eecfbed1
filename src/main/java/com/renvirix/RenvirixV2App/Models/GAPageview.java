/*
 * Describes a pageview hit that carries only the base analytics fields and is built through a
 * chained builder.
 */
package com.renvirix.RenvirixV2App.Models;

public class GAPageview extends GAObject {

    public static class Builder extends GAObject.Builder {

        public Builder(String analyticsId, String pageName) {
            super(analyticsId, pageName);
        }

        /**
         * Returns this builder's own type so that dim1 and dim3 can be chained before build.
         */
        public Builder dim1(String dim1) {
            super.dim1(dim1);
            return this;
        }

        public Builder dim3(String dim3) {
            super.dim3(dim3);
            return this;
        }

        public GAPageview build() {
            return new GAPageview(this);
        }
    }

    protected GAPageview(Builder builder) {
        super(builder);
    }
}
