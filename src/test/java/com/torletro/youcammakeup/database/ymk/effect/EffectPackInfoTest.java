/*
 * Checks how EffectPackInfo reads its UI data JSON: the thumbnail is resolved under the pack's
 * root folder and the names go to a locale resolver. Unparsable JSON must leave an empty thumbnail
 * and no default name, and a builder given no root folder must throw.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectPackInfoTest {

    /**
     * Each pack here has the same guid and root folder, so only the UI data differs between tests.
     */
    private static EffectPackInfo pack(String uiData) {
        return EffectPackInfo.newBuilder().setGuid("pack-1").setRootFolder("/data/packs/pack-1").setUiData(uiData).build();
    }

    @Test
    public void uiDataGivesTheThumbnailUnderThePackFolderAndTheDefaultName() {
        // thumb.png joined to the root folder with a slash gives the expected path, and the def
        // entry of the name map becomes the default name.
        EffectPackInfo info = pack("{\"thumbnail\":\"thumb.png\",\"name\":{\"def\":\"Candy\",\"deu\":\"Bonbon\"}}");

        assertEquals("/data/packs/pack-1/thumb.png", info.getThumbnailUrl());
        assertEquals("Candy", info.getLocaleResolver().getDefault());
    }

    @Test
    public void brokenUiDataLeavesAPackWithoutThumbnailOrNames() {
        EffectPackInfo info = pack("{not json");

        assertEquals("", info.getThumbnailUrl());
        // Broken JSON gives an empty string for the thumbnail but null for the default name.
        assertEquals(null, info.getLocaleResolver().getDefault());
    }

    @Test(expected = NullPointerException.class)
    public void aPackWithoutRootFolderIsRejected() {
        EffectPackInfo.newBuilder().setGuid("pack-1").build();
    }
}
