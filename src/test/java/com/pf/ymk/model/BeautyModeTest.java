/*
 * Pins down how BeautyMode values map to and from their string forms: the feature type passed
 * between screens, the deep-link type, and item sub types parsed from SKU metadata that refine
 * event features and lash feature modes. It also fixes the ordinal positions of several modes,
 * which change whenever constants are added, removed or reordered before them.
 */
package com.pf.ymk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BeautyModeTest {

    @Test
    public void skuTypeExtraOfAPanelOpensTheSameMode() {
        // Panels hand on getFeatureType() as "SkuType"; cameras and pickers read it back through
        // valueOfDeepLinkType and valueOfSkuType.
        for (BeautyMode mode : BeautyMode.getSkuFeatures()) {
            String skuType = mode.getFeatureType().toString();
            // skuType doubles as the failure message, naming the mode that broke; the deep-link
            // lookup takes the upper-cased feature type and the SKU lookup takes it as is, and
            // both must return the same constant.
            assertSame(skuType, mode, BeautyMode.valueOfDeepLinkType(skuType.toUpperCase()));
            assertSame(skuType, mode, BeautyMode.valueOfSkuType(skuType));
        }
        // An unknown deep-link type yields UNDEFINED rather than null or an exception.
        assertSame(BeautyMode.UNDEFINED, BeautyMode.valueOfDeepLinkType("no_such_type"));
    }

    @Test
    public void everyModeIsFoundByItsDeepLinkType() {
        for (BeautyMode mode : BeautyMode.values()) {
            // Every constant must map back to itself, so no two constants may share a deep-link
            // type.
            assertSame(mode.getDeepLinkType(), mode, BeautyMode.valueOfDeepLinkType(mode.getDeepLinkType()));
        }
    }

    @Test
    public void eventFeatureIsRefinedBySubTypeParsedFromSkuMetadata() {
        ItemSubType highlight = ItemSubType.fromName(BeautyMode.FACE_CONTOUR, "highlight");
        // A contour item with the highlight sub type is logged as FaceHighlight, while lip stick
        // with NONE falls to LipColor.
        assertSame(YMKFeatures.EventFeature.FaceHighlight, YMKFeatures.resolveEventFeature(BeautyMode.FACE_CONTOUR, highlight));
        assertSame(YMKFeatures.EventFeature.LipColor, YMKFeatures.resolveEventFeature(BeautyMode.LIP_STICK, ItemSubType.NONE));
        // A sub type of another mode is not taken.
        assertSame(ItemSubType.NONE, ItemSubType.fromName(BeautyMode.EYE_SHADOW, "highlight"));
    }

    @Test
    public void lashSubTypeSelectsItsFeatureMode() {
        // The lash sub type is looked up by the upper-case name MASCARA.
        ItemSubType mascara = ItemSubType.fromName(BeautyMode.EYE_LASHES, "MASCARA");
        assertSame(SkuBeautyMode.FeatureMode.MASCARA,
                SkuBeautyMode.FeatureMode.findByTypeAndSubType(BeautyMode.EYE_LASHES.getFeatureType(), mascara));
        // An empty sub type name resolves to the mixed mode EYE_LASHES_MASCARA_MIX.
        assertSame(SkuBeautyMode.FeatureMode.EYE_LASHES_MASCARA_MIX,
                SkuBeautyMode.FeatureMode.findByTypeAndSubType(BeautyMode.EYE_LASHES.getFeatureType(), ItemSubType.fromName(BeautyMode.EYE_LASHES, "")));
    }

    @Test
    public void ordinalsReadByPositionKeepTheirModes() {
        // EditViewActivity.getModeTitle switches on these positions.
        assertEquals(0, BeautyMode.BLUSH.ordinal());
        assertEquals(1, BeautyMode.SKIN_TONER.ordinal());
        assertEquals(6, BeautyMode.FACE_CONTOUR.ordinal());
        assertEquals(14, BeautyMode.EYE_LINES.ordinal());
        assertEquals(15, BeautyMode.EYE_LASHES.ordinal());
        assertEquals(16, BeautyMode.EYE_SHADOW.ordinal());
        assertEquals(19, BeautyMode.EYE_BROW.ordinal());
        assertEquals(21, BeautyMode.EYE_CONTACT.ordinal());
        assertEquals(25, BeautyMode.LIP_STICK.ordinal());
        // HAIR_DYE sits at 95, so any constant added, removed or moved before it changes this
        // value and fails the test.
        assertEquals(95, BeautyMode.HAIR_DYE.ordinal());
    }
}
