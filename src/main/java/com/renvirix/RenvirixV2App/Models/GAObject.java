/*
 * Base for analytics hits. It stores the id, the page name and two dimensions set by a subclass
 * builder. From dim1 and dim3 it derives the second dimension and whether dimensions are used.
 */
package com.renvirix.RenvirixV2App.Models;

import android.content.Context;
import android.text.TextUtils;

import com.renvirix.RenvirixV2App.R;

public abstract class GAObject {

    protected String analyticsId;
    protected String pageName;
    protected String dim1;
    protected String dim3;

    public String getAnalyticsId() {
        return this.analyticsId;
    }

    public String getPageName() {
        return this.pageName;
    }

    public String getDim1() {
        return this.dim1;
    }

    /**
     * Yields "branded" only when both dim1 and dim3 are non-empty. With dim1 "a" and dim3 null or
     * "", it returns null.
     */
    public String getDim2() {
        return (TextUtils.isEmpty(this.dim1) || TextUtils.isEmpty(this.dim3)) ? null : "branded";
    }

    public String getDim3() {
        return this.dim3;
    }

    public String getAppId() {
        return "Renvirix Branded";
    }

    public String getAppName(Context context) {
        return context.getString(R.string.google_analytics_app_name);
    }

    /**
     * True exactly when getDim2 returned "branded", that is, when both dim1 and dim3 are set.
     */
    public boolean useDimensions() {
        return !TextUtils.isEmpty(getDim2());
    }

    public static abstract class Builder {
        protected String analyticsId;
        protected String pageName;
        protected String dim1;
        protected String dim3;

        public Builder(String analyticsId, String pageName) {
            this.analyticsId = analyticsId;
            this.pageName = pageName;
        }

        public Builder dim1(String dim1) {
            this.dim1 = dim1;
            return this;
        }

        public Builder dim3(String dim3) {
            this.dim3 = dim3;
            return this;
        }

        public abstract GAObject build();
    }

    /**
     * Copies the four builder fields unchanged; subclasses call this before adding their own
     * fields.
     */
    protected GAObject(Builder builder) {
        this.analyticsId = builder.analyticsId;
        this.pageName = builder.pageName;
        this.dim1 = builder.dim1;
        this.dim3 = builder.dim3;
    }
}
