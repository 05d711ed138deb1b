/*
 * Feeds ServerResponseParser raw HTTP responses. It checks that a 200 JSON body is mapped onto
 * ConversionTrackingResponse and that anything else gives null.
 */
package com.torletro.youcammakeup.appconversiontracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pf.common.utility.NetTask;
import com.torletro.youcammakeup.data.appconversiontracking.ConversionTrackingResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseParserTest {

    @Test
    public void okReplyIsReadIntoTheConversionResponse() {
        // The attributed flag and the first ad event's campaign name come from snake_case keys in
        // the body.
        ConversionTrackingResponse response = new ServerResponseParser().process(new NetTask.HttpResponse(200,
                "{\"attributed\":true,\"ad_events\":[{\"campaign_name\":\"spring\"}],\"errors\":[]}"));

        assertTrue(response.attributed);
        assertEquals("spring", response.getAdEvents().get(0).campaign_name);
    }

    @Test
    public void failedOrEmptyRepliesGiveNull() {
        // A 500 gives null even though its body parses, and a 200 with an empty body gives null
        // too.
        assertNull(new ServerResponseParser().process(new NetTask.HttpResponse(500, "{\"attributed\":true}")));
        assertNull(new ServerResponseParser().process(new NetTask.HttpResponse(200, "")));
    }
}
