/*
 * Checks that resolve maps "gmnImgEdit_v3_1k_2k" to CustomHairstyle and "gmnImgEdit_v3_4k" to
 * TextToImage, both with a null second argument.
 */
package com.renvivel.yce;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreditActionTypeTest {

    @Test
    public void theCustomHairstyleActionResolvesToCustomHairstyleAndOtherImageEditsToTextToImage() {
        assertEquals(CreditActionType.CustomHairstyle, CreditActionType.Companion.resolve("gmnImgEdit_v3_1k_2k", null));
        assertEquals(CreditActionType.TextToImage, CreditActionType.Companion.resolve("gmnImgEdit_v3_4k", null));
    }
}
