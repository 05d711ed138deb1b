/*
 * Checks that SkuSetSupportedPattern parses its metadata JSON into color references and keeps the
 * default ombre range when the metadata gives none.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class SkuSetSupportedPatternTest {

    @Test
    public void metadataGivesTheColorReferencesAndTheDefaultOmbreRange() {
        SkuSetSupportedPattern pattern = new SkuSetSupportedPattern.Builder("set1")
                .setPatternGuid("p1")
                .setMetadata("{\"THUMBNAIL\":\"t.png\",\"COLOR_REFERENCES\":"
                        + "\"[{\\\"palette_guid\\\":\\\"pal\\\",\\\"palette_color_index\\\":2,\\\"color_intensity\\\":70}]\"}")
                .build();

        List<SkuSetSupportedPattern.ColorReference> references = pattern.getColorReferences();
        assertEquals(1, references.size());
        assertEquals("pal", references.get(0).paletteGuid);
        assertEquals(2, references.get(0).paletteColorIndex);
        assertEquals(70, references.get(0).colorIntensity);
        // The metadata has no ombre range, so 0.4 is the default expected in the details; the zero
        // delta demands an exact float match.
        assertEquals(0.4f, pattern.details.ombreRange, 0f);
    }
}
