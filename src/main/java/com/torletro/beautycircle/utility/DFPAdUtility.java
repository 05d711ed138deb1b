/*
 * Declares a banner ad helper with a static factory and calls to refresh, attach a view, show or
 * hide, and destroy it; each enum constant pairs a regular and a test string resource id.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class DFPAdUtility {
    public enum DFPAdUnitId {
        MAIN(R.string.bc_main_page_topbanner, R.string.bc_main_page_topbanner_test),
        ;
        DFPAdUnitId(int adUnitId, int testAdUnitId) {
        }
    }

    public static DFPAdUtility create(DFPAdUnitId id, ViewGroup viewGroup, Activity activity) {
        return null;
    }

    public void refresh() {

    }

    public void attachView(View adView) {

    }

    public void setVisible(boolean visible) {

    }

    public void destroy() {

    }
}
