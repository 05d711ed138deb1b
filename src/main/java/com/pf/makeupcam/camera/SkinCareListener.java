/*
 * Callback for a skin analysis report and a skin care check result.
 */
package com.pf.makeupcam.camera;

public interface SkinCareListener {
    void onAnalysisReport(SkinCare.SkinAnalysisReport report);
    void onCheckResult(SkinCare.SkinCareCheckResult result);
}
