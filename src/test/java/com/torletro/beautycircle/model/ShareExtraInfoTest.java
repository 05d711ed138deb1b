/*
 * Checks that withLocale builds on the extras parsed from an earlier JSON string and replaces only
 * the locale.
 */
package com.torletro.beautycircle.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareExtraInfoTest {

    @Test
    public void withLocaleKeepsOldExtrasAndReplacesLocale() {
        Map<String, String> former = ShareExtraInfo.getJsonMap("{\"locale\":\"en_US\",\"from\":\"ycn\"}");

        ShareExtraInfo extra = ShareExtraInfo.withLocale(former, "zh_TW");

        assertEquals("zh_TW", extra.get("locale"));
        assertEquals("ycn", extra.get("from"));
        // Asking for the locale the extras already hold returns null rather than an unchanged
        // copy.
        assertNull(ShareExtraInfo.withLocale(former, "en_US"));
    }
}
