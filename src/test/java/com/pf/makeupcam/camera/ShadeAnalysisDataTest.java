/*
 * Checks that ShadeAnalysisData counts as valid with report_id 6 and not with 5. A null check
 * counts as passing, while a check without a detected face fails. The report's colour comes back
 * with full alpha.
 */
package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShadeAnalysisDataTest {

    @Test
    public void aReportNeedsSixFramesAndAPassingCheck() {
        MakeupAnalysisReport report = new MakeupAnalysisReport();
        report.report_id = 6;
        report.pantone_color = 0x00C08070;
        // shade wraps this copy; the change made to copy at the end shows that shade reads it
        // directly rather than a snapshot.
        MakeupAnalysisReport copy = new MakeupAnalysisReport(report);
        // A missing check counts as passing.
        ShadeAnalysisData shade = new ShadeAnalysisData(copy, null);
        assertTrue(shade.isValid());
        // 0x00C08070 comes back as 0xFFC08070, with the alpha byte set to FF.
        assertEquals(0xFFC08070, shade.getPantoneColor());

        // Known qualities, but no face found.
        SkinCare.SkinCareCheckResult result = new SkinCare.SkinCareCheckResult();
        result.m_face_area_quality = 4;
        result.m_face_frontal_quality = 2;
        result.m_lighting_quality = 3;
        result.m_naked_eye_quality = 1;
        // The qualities are set but m_is_face_detected is still false, so the check fails.
        assertFalse(new ShadeAnalysisData(copy, new SelraTiaQualityCheck(result, true)).isValid());
        result.m_is_face_detected = true;
        // The same result object, now with a face found, passes.
        assertTrue(new ShadeAnalysisData(copy, new SelraTiaQualityCheck(result, true)).isValid());

        copy.report_id = 5;
        // shade holds copy itself, so dropping report_id to 5 makes it invalid.
        assertFalse(shade.isValid());
    }
}
