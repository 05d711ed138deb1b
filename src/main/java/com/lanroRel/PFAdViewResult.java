/*
 * Carries the outcome of building an ad view: a ViewError and the View, if any. create starts with
 * NO_ERROR and a null view, and each setter returns this so calls chain, as in
 * AdAdapter.buildView's create().setError(NO_IMPLEMENT).
 */
package com.lanroRel;

import android.view.View;

public class PFAdViewResult {
    public ViewError error = ViewError.NO_ERROR;
    public View view;

    public enum ViewError {
        NO_ERROR,
        AD_NULL,
        AD_IS_NOT_LOADED,
        AD_EXPIRED,
        NO_VIEW_HOLDER,
        NO_IMPLEMENT,
        INVALID_PARAMETER,
        BANNER_CONTAINER_NOT_FOUND;

        /**
         * Lists the constants in declaration order, the same as values(), in a new array on each
         * call.
         */
        public static ViewError[] allValues() {
            return new ViewError[]{
                    NO_ERROR,
                    AD_NULL,
                    AD_IS_NOT_LOADED,
                    AD_EXPIRED,
                    NO_VIEW_HOLDER,
                    NO_IMPLEMENT,
                    INVALID_PARAMETER,
                    BANNER_CONTAINER_NOT_FOUND
            };
        }
    }

    public static PFAdViewResult create() {
        return new PFAdViewResult();
    }

    public PFAdViewResult setError(ViewError error) {
        this.error = error;
        return this;
    }

    public PFAdViewResult setView(View view) {
        this.view = view;
        return this;
    }
}
