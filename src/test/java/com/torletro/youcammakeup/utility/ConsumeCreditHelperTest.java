package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumeCreditHelperTest {

    @Test
    public void withoutTheServersConfigNoPlanHasFreeExports() {
        // The AI rooms' daily export and preview limits (AITextToImageHelper, AIClothingHelper): a failed fetch of
        // the cloud setting gives every plan a limit of 0.
        assertEquals("{free=0, plus=0, pro=0}", ConsumeCreditHelper.INSTANCE.fetchFeatureDailyLimit("text_to_image", true)
                .timeout(30, TimeUnit.SECONDS).blockingGet().toString());
    }
}
