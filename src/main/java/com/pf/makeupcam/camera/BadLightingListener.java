/*
 * Callback for bad-lighting reports; NO_OP is a shared listener that ignores every report.
 */
package com.pf.makeupcam.camera;

import com.torletro.youcammakeup.jniproxy.VN_BadLightingReport;

public interface BadLightingListener {
    public static final BadLightingListener NO_OP = new BadLightingListener() {
        @Override
        public void onBadLighting(VN_BadLightingReport report) {

        }
    };

    void onBadLighting(VN_BadLightingReport report);
}
