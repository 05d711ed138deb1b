/*
 * Checks that AdManager.fillInitParam copies the server's banner source id into the init param's
 * region field. The order matters: the application context is set first, then the cached NativeAd
 * JSON, then the param is filled from that cache.
 */
package com.torletro.youcammakeup.utility.ad;

import static org.junit.Assert.assertEquals;

import com.lanroRel.PFADInitParam;
import com.torletro.youcammakeup.utility.PeriodicCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void bannerUnitIdFromTheServerReachesTheBannerAdapter() throws Exception {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        // The cached answer pairs ad unit "slot" with one admob_banner item whose source id is
        // "banner-unit"; pfAdUnitId below selects this unit.
        PeriodicCache.NativeAd.setJson(new JSONObject("{\"result\":[{\"adUnit\":{\"adUnitID\":\"slot\"},"
                + "\"adUnitItems\":[{\"adSource\":\"admob_banner\",\"adSourceId\":\"banner-unit\"}]}]}"));
        PFADInitParam param = new PFADInitParam();
        param.pfAdUnitId = "slot";

        new AdManager(param, null).fillInitParam();

        // BannerMediateAdapter loads its AdView with this id.
        assertEquals("banner-unit", param.region);
    }
}
