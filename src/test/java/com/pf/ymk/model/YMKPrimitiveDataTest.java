/*
 * Checks string conversions of pattern attribute enums and the parsing of a mask's JSON extras.
 * Each attribute enum must round-trip through its value string, and missing or unknown strings
 * fall back to a default constant. A mask built from a JSON string exposes brow and eyewear
 * anchors, with unset markers where values are absent, empty or incomplete.
 */
package com.pf.ymk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Point;

import com.pf.ymk.template.TemplateConsts;

import org.junit.Test;

public class YMKPrimitiveDataTest {

    @Test
    public void patternAttributesWrittenToATemplateReadBack() {
        for (YMKPrimitiveData.TextureSupportedMode mode : YMKPrimitiveData.TextureSupportedMode.values()) {
            // fromString(getValue()) must return the same constant, so no two constants may share
            // a value string.
            assertSame(mode, YMKPrimitiveData.TextureSupportedMode.fromString(mode.getValue()));
        }
        for (YMKPrimitiveData.HiddenInRoom hidden : YMKPrimitiveData.HiddenInRoom.values()) {
            assertSame(hidden, YMKPrimitiveData.HiddenInRoom.fromString(hidden.getValue()));
        }
    }

    @Test
    public void missingOrUnknownPatternExtrasFallBack() {
        // An empty string gives NO and an unknown one gives NONE, instead of null or an exception.
        assertSame(YMKPrimitiveData.HiddenInRoom.NO, YMKPrimitiveData.HiddenInRoom.fromString(""));
        assertSame(YMKPrimitiveData.EyebrowMode.NONE, YMKPrimitiveData.EyebrowMode.fromString("sparkly"));
        assertSame(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE, YMKPrimitiveData.PeltaRelPatternType.fromString("One_Color_Ombre"));
    }

    @Test
    public void aStoredMaskReadsBackItsAnchorsAndLeavesUnsetValuesOut() {
        YMKPrimitiveData.Mask mask = new YMKPrimitiveData.Mask("pattern", "/t/brow.png",
                "{\"position\":\"Upper\",\"browhead\":\"12,34\",\"browtop\":\"12\",\"browcurvature\":\"-20\","
                        + "\"browdefinition\":\"\",\"eyewearwidth\":\"80\"}", "", "", "", -1);

        // browhead "12,34" splits into x 12 and y 34; browtop "12" has only one number and reads
        // back as UNSET_POINT.
        assertEquals(new Point(12, 34), mask.getBrowHead());
        assertEquals(TemplateConsts.UNSET_POINT, mask.getBrowTop());
        // Negative values are kept as they are: curvature -20.
        assertEquals(-20, mask.getBrowCurvature());
        // An absent browthickness gives UNSET_OFFSET, while an empty browdefinition gives -1.
        assertEquals(YMKPrimitiveData.Mask.UNSET_OFFSET, mask.getBrowThickness());
        assertEquals(-1, mask.getBrowDefinition());
        assertEquals(80, mask.getEyewearWidth());
        // "Upper" maps to UPPER; text that is not JSON at all leaves the position NONE instead of
        // throwing.
        assertSame(YMKPrimitiveData.Mask.Position.UPPER, mask.getPosition());
        assertSame(YMKPrimitiveData.Mask.Position.NONE,
                new YMKPrimitiveData.Mask("p", "", "not json", "", "", "", -1).getPosition());
    }
}
