package com.pf.ymk.model;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class YMKPrimitiveDataTest {

    @Test
    public void patternAttributesWrittenToATemplateReadBack() {
        for (YMKPrimitiveData.TextureSupportedMode mode : YMKPrimitiveData.TextureSupportedMode.values()) {
            assertSame(mode, YMKPrimitiveData.TextureSupportedMode.fromString(mode.getXmlValue()));
        }
        for (YMKPrimitiveData.HiddenInRoom hidden : YMKPrimitiveData.HiddenInRoom.values()) {
            assertSame(hidden, YMKPrimitiveData.HiddenInRoom.fromString(hidden.getXmlValue()));
        }
    }

    @Test
    public void missingOrUnknownPatternExtrasFallBack() {
        assertSame(YMKPrimitiveData.HiddenInRoom.NO, YMKPrimitiveData.HiddenInRoom.fromString(""));
        assertSame(YMKPrimitiveData.EyebrowMode.NONE, YMKPrimitiveData.EyebrowMode.fromString("sparkly"));
        assertSame(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE, YMKPrimitiveData.PeltaRelPatternType.fromString("One_Color_Ombre"));
    }
}
